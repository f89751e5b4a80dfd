/*
 * Links transceivers from one PLC to blocks of different kinds and runs short Lua programs that
 * read or drive those blocks by channel number, the channels being handed out in link order from
 * 0. The run helper saves a program, starts the PLC at one statement per tick, waits the given
 * number of ticks and returns the output after checking that no Lua error was raised, so each test
 * compares the whole printed text at once. The tests cover item counts, redstone write modes and
 * pulse counts, kinetic speed, fluid and energy read through registered capabilities, block ids,
 * connection checks, memory and weather.
 */
package com.welbemex.create_plc.block.entity;

import com.simibubi.create.AllBlocks;
import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.network.PlcSetProgramPayload;
import com.welbemex.create_plc.network.PlcSetSettingsPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Job 7: a program reads and drives devices through linked transceivers. */
class DeviceProgramTest {

    /** Links a transceiver, mounts it on top of {@code pos}, then puts {@code state} there. */
    static void mountOn(Start w, BlockPos plc, BlockPos pos, BlockState state) {
        // linkOnStone puts the transceiver on top of pos; only after that is the stone at pos
        // replaced, with flag 3 so that neighbours are updated and clients are told.
        Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), plc, pos);
        w.serverLevel().setBlock(pos, state, 3);
    }

    /**
     * Both the program and the settings are sent from the client as payloads; steps must be at
     * least the number of statements to run, since each statement takes one tick at throttle 1.
     */
    static String run(Start w, BlockPos plc, String program, int steps) {
        PacketDistributor.sendToServer(new PlcSetProgramPayload(plc, program));
        PacketDistributor.sendToServer(new PlcSetSettingsPayload(plc, true, 1, false));
        Play.ticks(w, steps);
        PlcBlockEntity be = (PlcBlockEntity) w.serverLevel().getBlockEntity(plc);
        // A Lua error fails the test here, before any output is compared.
        assertNull(be.getLuaError());
        return be.getOutputText();
    }

    @Test
    void programCountsChestItemsDrivesLeverOutputAndSetsMotorSpeed(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos plc = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        // The three mounts are four blocks apart along z and take channels 0, 1 and 2 in the order
        // they are mounted below.
        BlockPos chest = new BlockPos(2, 65, 0), stone = new BlockPos(2, 65, 4), motor = new BlockPos(2, 65, 8);
        mountOn(w, plc, chest, Blocks.CHEST.defaultBlockState());
        mountOn(w, plc, stone, Blocks.STONE.defaultBlockState());
        mountOn(w, plc, motor, AllBlocks.CREATIVE_MOTOR.defaultBlockState());
        ((BaseContainerBlockEntity) w.serverLevel().getBlockEntity(chest)).getItemHandler()
                .setStackInSlot(3, new ItemStack(Items.IRON_INGOT, 5));
        // The lamp stands west of the stone on channel 1, so it lights only if the lever output
        // reaches past the stone.
        BlockPos lamp = stone.relative(net.minecraft.core.Direction.WEST);
        w.serverLevel().setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);

        // Expected: 5 ingots counted in chest slot 3, then setSpeed returns the speed it set, and
        // speed reads back 64; the redstone write prints nothing.
        assertEquals("5\n64\n64", run(w, plc, """
                print(plc.inventory.count(0, 'minecraft:iron_ingot'))
                plc.redstone.write(1, 15, 'lever')
                print(plc.kinetic.setSpeed(2, 64))
                print(plc.kinetic.speed(2))
                """, 6));
        assertTrue(w.serverLevel().getBlockState(lamp).getValue(RedstoneLampBlock.LIT), "lever output powers through the stone");
    }

    /** A plain output powers only the mounted block; a lever output powers every side; rising edges count as pulses. */
    @Test
    void plainOutputStaysInItsBlockLeverOutputReachesNeighboursAndPulsesCount(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos plc = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        // The two transceivers stand side by side at x 2 and x 3 on channels 0 and 1, so the
        // stones they sense touch.
        Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), plc, new BlockPos(2, 64, 0));
        Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), plc, new BlockPos(3, 64, 0));

        // Traced: a plain write of 9 on channel 0 leaves channel 1 reading 0; a lever write gives
        // 9 and one rising edge; dropping to 0 and then writing 4 as a lever is a second rising
        // edge, so pulses reads 2; the unknown mode 'bogus' makes write return false.
        assertEquals("0\n9\t1\n2\tfalse", run(w, plc, """
                plc.redstone.write(0, 9)
                print(plc.redstone.read(1))
                plc.redstone.write(0, 9, 'lever')
                print(plc.redstone.read(1), plc.redstone.pulses(1))
                plc.redstone.write(0, 0)
                plc.redstone.write(0, 4, 'lever')
                print(plc.redstone.pulses(1), plc.redstone.write(0, 1, 'bogus'))
                """, 12));
    }

    /** Another mod's fluid and energy providers, found through the capabilities as registered. */
    @Test
    void programReadsRegisteredFluidAndEnergyBlockIdWorldAndMemory(@TempDir Path dir) {
        Start w = Play.boot(dir);
        // A fresh event registers both providers for redstone lamps, so the mounted lamp answers
        // as another mod's device would; the lambdas ignore level, position, state and side and
        // return fixed values.
        RegisterCapabilitiesEvent event = new RegisterCapabilitiesEvent();
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) -> new IEnergyStorage() {
            public int getEnergyStored() { return 400; }
            public int getMaxEnergyStored() { return 1000; }
        }, Blocks.REDSTONE_LAMP);
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, be, side) -> new IFluidHandler() {
            public int getTanks() { return 1; }
            public FluidStack getFluidInTank(int tank) { return new FluidStack(Fluids.WATER, 750); }
            public int getTankCapacity(int tank) { return 1000; }
        }, Blocks.REDSTONE_LAMP);
        BlockPos plc = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        mountOn(w, plc, new BlockPos(2, 65, 0), Blocks.REDSTONE_LAMP.defaultBlockState());
        // Clear time 0, rain time 0, raining on and thundering off, so world.isRaining() prints
        // true.
        w.serverLevel().setWeatherParameters(0, 0, true, false);

        // Traced: 400 of 1000 energy; 750 of water in a 1000 tank is 75 percent; only channel 0 is
        // linked, so isConnected(1) is false; memory returns the 3 stored under 'k'.
        assertEquals("400\t1000\n750\t75\nminecraft:redstone_lamp\ntrue\tfalse\n3\ntrue", run(w, plc, """
                print(plc.energy.stored(0), plc.energy.capacity(0))
                print(plc.fluid.amount(0, 'minecraft:water'), plc.fluid.percent(0))
                print(plc.block.id(0))
                print(plc.isConnected(0), plc.isConnected(1))
                plc.memory.set('k', 3)
                print(plc.memory.get('k'))
                print(plc.world.isRaining())
                """, 10));
    }
}
