package com.welbemex.create_plc.block.entity;

import com.simibubi.create.AllBlocks;
import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.TransceiverLinkTest;
import com.welbemex.create_plc.network.PlcSetProgramPayload;
import com.welbemex.create_plc.network.PlcSetSettingsPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Job 7: a program reads and drives devices through linked transceivers. */
class DeviceProgramTest {

    /** Puts {@code state} at {@code pos}, then links a transceiver and mounts it on its east face. */
    static void mountOn(Start w, BlockPos plc, BlockPos pos, BlockState state) {
        Play.hold(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get());
        TransceiverLinkTest.linkAndPlace(w, plc, pos);
        w.serverLevel().setBlock(pos, state, 3);
    }

    static String run(Start w, BlockPos plc, String program, int steps) {
        PacketDistributor.sendToServer(new PlcSetProgramPayload(plc, program));
        PacketDistributor.sendToServer(new PlcSetSettingsPayload(plc, true, 1, false));
        Play.ticks(w, steps);
        PlcBlockEntity be = (PlcBlockEntity) w.serverLevel().getBlockEntity(plc);
        assertNull(be.getLuaError());
        return be.getOutputText();
    }

    @Test
    void programCountsChestItemsDrivesLeverOutputAndSetsMotorSpeed(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos plc = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        BlockPos chest = new BlockPos(2, 65, 0), stone = new BlockPos(2, 65, 4), motor = new BlockPos(2, 65, 8);
        mountOn(w, plc, chest, Blocks.CHEST.defaultBlockState());
        mountOn(w, plc, stone, Blocks.STONE.defaultBlockState());
        mountOn(w, plc, motor, AllBlocks.CREATIVE_MOTOR.defaultBlockState());
        ((BaseContainerBlockEntity) w.serverLevel().getBlockEntity(chest)).getItemHandler()
                .setStackInSlot(3, new ItemStack(Items.IRON_INGOT, 5));
        BlockPos lamp = stone.relative(net.minecraft.core.Direction.WEST);
        w.serverLevel().setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);

        assertEquals("5\n64\n64", run(w, plc, """
                print(plc.inventory.count(0, 'minecraft:iron_ingot'))
                plc.redstone.write(1, 15, 'lever')
                print(plc.kinetic.setSpeed(2, 64))
                print(plc.kinetic.speed(2))
                """, 6));
        assertTrue(w.serverLevel().getBlockState(lamp).getValue(RedstoneLampBlock.LIT), "lever output powers through the stone");
    }
}
