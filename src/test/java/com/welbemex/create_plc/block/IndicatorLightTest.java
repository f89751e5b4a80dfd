/*
 * Plays one scenario in a booted world. It places a PLC, links a light to it on channel 0, and
 * sends a program that writes 9 to that channel and prints the value read back. The test then
 * starts the program and checks the printed output, the light's client block state, light level
 * and tint, the screen a right-click opens, and that breaking the light leaves air and empties the
 * PLC's device list.
 */
package com.welbemex.create_plc.block;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.IndicatorLightBlockEntity;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.client.IndicatorLightScreen;
import com.welbemex.create_plc.network.PlcSetProgramPayload;
import com.welbemex.create_plc.network.PlcSetSettingsPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 10: an indicator light links to a PLC, a program lights and reads it, breaking it unlinks it. */
class IndicatorLightTest {

    @Test
    void programLightsTheLinkedLightAndBreakingItLeavesAir(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos plcPos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        BlockPos light = Play.linkOnStone(w, CreatePlcMod.INDICATOR_LIGHT_BLOCK_ITEM.get(), plcPos, new BlockPos(2, 64, 0));
        IndicatorLightBlockEntity be = (IndicatorLightBlockEntity) w.serverLevel().getBlockEntity(light);
        // The first light linked to this PLC gets channel 0, which the program below addresses.
        assertEquals(0, be.getChannel());

        // The program writes 9, then reads it back, so the printed text shows the read returns the
        // written value.
        PacketDistributor.sendToServer(new PlcSetProgramPayload(plcPos, "plc.indicator.write(0, 9)\nprint(plc.indicator.read(0))"));
        PacketDistributor.sendToServer(new PlcSetSettingsPayload(plcPos, true, 1, false));
        // Three server ticks are enough for the program to run and for the state change to reach
        // the client level.
        Play.ticks(w, 3);
        PlcBlockEntity plc = (PlcBlockEntity) w.serverLevel().getBlockEntity(plcPos);
        assertEquals("9", plc.getOutputText());
        BlockState lit = w.clientLevel().getBlockState(light);
        // Read from the client level, so this checks that the new state was synced, not just set
        // on the server.
        assertEquals(9, lit.getValue(IndicatorLightBlock.VALUE));
        // At VALUE 9 the light emits level 15.
        assertEquals(15, lit.getLightEmission());
        // Tint index 0 gives the diffuse colour of dye 9, the dye whose index equals VALUE.
        assertEquals(DyeColor.values()[9].getTextureDiffuseColor(),
                Minecraft.getInstance().getBlockColors().getColor(lit, w.clientLevel(), light, 0));

        Play.rightClick(w, light);
        assertInstanceOf(IndicatorLightScreen.class, Minecraft.getInstance().screen);

        // Broken through the client player; the checks below read the server's level and the PLC.
        w.clientPlayer().destroyBlock(light);
        assertTrue(w.serverLevel().getBlockState(light).isAir());
        assertTrue(w.serverLevel().getBlockEntity(light) == null);
        // The removal's unlink took the light out of the PLC's list.
        assertEquals(List.of(), plc.getLinkedDevices());
    }
}
