/*
 * Runs a Lua program against a linked transceiver rail and a minecart. The program reads the
 * rail's direction and turns it, waits for a cart, prints its type and pass count, then powers the
 * rail through redstone channel 0 and waits for the cart to leave. The checks between tick batches
 * show the unpowered rail centring and holding the cart, then the powered rail launching it south
 * at 0.4 blocks per tick.
 */
package com.welbemex.create_plc.block;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.network.PlcSetProgramPayload;
import com.welbemex.create_plc.network.PlcSetSettingsPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Job 9: a linked transceiver rail holds a cart at its centre until the program powers it, then launches it its way. */
class TransceiverRailTest {

    @Test
    void programSeesTheCartTurnsTheRailAndLaunchesIt(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos plcPos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        BlockPos rail = Play.linkOnStone(w, CreatePlcMod.TRANSCEIVER_RAIL_BLOCK_ITEM.get(), plcPos, new BlockPos(2, 64, 0));
        // Placed by a player looking north: a north-south rail sending north.
        assertEquals(RailShape.NORTH_SOUTH, w.serverLevel().getBlockState(rail).getValue(TransceiverRailBlock.SHAPE));
        // The first print is expected to give "north", then nil for 'east' because the rail runs
        // north-south, then "south" once reversed; print joins its values with tabs and separate
        // prints with newlines.
        PacketDistributor.sendToServer(new PlcSetProgramPayload(plcPos, String.join("\n",
                "print(plc.cart.direction(0), plc.cart.setDirection(0, 'east'), plc.cart.setDirection(0, 'south'))",
                "while not plc.cart.present(0) do sleep(1) end",
                "print(plc.cart.type(0), plc.cart.passed(0))",
                "sleep(10)",
                "plc.redstone.write(0, 15)",
                "while plc.cart.present(0) do sleep(1) end",
                "print(plc.cart.present(0), plc.cart.passed(0))")));
        // Starts the PLC with a throttle of 1, one statement per tick, so three ticks cover the
        // first print.
        PacketDistributor.sendToServer(new PlcSetSettingsPayload(plcPos, true, 1, false));
        PlcBlockEntity plc = (PlcBlockEntity) w.serverLevel().getBlockEntity(plcPos);
        Play.ticks(w, 3);
        assertEquals("north\tnil\tsouth", plc.getOutputText());
        // Sending the cart south on a north-south rail is stored as REVERSED, not as a new shape.
        assertTrue(w.serverLevel().getBlockState(rail).getValue(TransceiverRailBlock.REVERSED));

        // The cart starts at z 0.2 on the rail block at x 2, off the block's centre at z 0.5.
        Minecart cart = new Minecart(w.serverLevel(), 2.5, 65, 0.2);
        w.serverLevel().addFreshEntity(cart);
        Play.ticks(w, 10);
        // Unpowered: pulled to the centre and held there while the program sleeps.
        assertEquals("north\tnil\tsouth\nminecraft:minecart\t1", plc.getOutputText());
        // The cart is pulled to z 0.5 and stopped, because sleep(10) keeps the rail unpowered.
        assertEquals(0.5, cart.getZ(), 1e-9);
        assertEquals(0.0, cart.getDeltaMovement().z);
        assertFalse(w.serverLevel().getBlockState(rail).getValue(TransceiverRailBlock.POWERED));

        // After these ticks the sleep has ended and write(0, 15) has powered the rail.
        Play.ticks(w, 10);
        assertTrue(w.serverLevel().getBlockState(rail).getValue(TransceiverRailBlock.POWERED));
        assertEquals(0.4, cart.getDeltaMovement().z, 1e-9);
        // Positive z is south, the direction the reversed rail sends the cart.
        assertTrue(cart.getZ() > 2, "launched south: z=" + cart.getZ());
        // The last print shows the cart gone from the rail and its pass count still at 1.
        assertTrue(plc.getOutputText().endsWith("\nfalse\t1"), plc.getOutputText());
    }
}
