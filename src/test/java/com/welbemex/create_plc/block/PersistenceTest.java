/*
 * Builds a PLC with a transceiver, a rail and a light linked to it, runs a program that sets an
 * output on each, changes the settings and shift-clicks a USB stick into the socket, then saves. A
 * second boot on the same directory reloads the world. The server's copies must keep the program,
 * settings, stick, link list and outputs. The client's copies must show block states and settings
 * but no program and no stick.
 */
package com.welbemex.create_plc.block;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.DeviceKind;
import com.welbemex.create_plc.block.entity.IndicatorLightBlockEntity;
import com.welbemex.create_plc.block.entity.LinkedDeviceEntry;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.block.entity.PlcTransceiverBlockEntity;
import com.welbemex.create_plc.network.PlcSetProgramPayload;
import com.welbemex.create_plc.network.PlcSetSettingsPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 15: PLC, transceiver, rail and light survive a save and reload; the client's copy has no program or stick. */
class PersistenceTest {

    @Test
    void plcAndDevicesSurviveSaveAndReload(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos plcPos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        BlockPos tx = Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), plcPos, new BlockPos(2, 64, 0));
        // The transceiver and the rail share one channel count, so the rail gets 1 after the
        // transceiver's 0. The light gets 0 in a count of its own.
        BlockPos rail = Play.linkOnStone(w, CreatePlcMod.TRANSCEIVER_RAIL_BLOCK_ITEM.get(), plcPos, new BlockPos(-2, 64, 0));
        BlockPos light = Play.linkOnStone(w, CreatePlcMod.INDICATOR_LIGHT_BLOCK_ITEM.get(), plcPos, new BlockPos(0, 64, 2));
        // Writes 12 to the transceiver on channel 0, 15 toward 'south' to the rail on channel 1,
        // and 7 to the light. Each value is checked after the reload.
        String program = "plc.redstone.write(0, 12)\nplc.redstone.write(1, 15, 'south')\nplc.indicator.write(0, 7)";
        PacketDistributor.sendToServer(new PlcSetProgramPayload(plcPos, program));
        PacketDistributor.sendToServer(new PlcSetSettingsPayload(plcPos, true, 1, false));
        Play.ticks(w, 3);
        // The asserts after the reload read these three arguments back as not running, throttle
        // override 2 and node mode on.
        PacketDistributor.sendToServer(new PlcSetSettingsPayload(plcPos, false, 2, true));
        Play.rightClick(w, plcPos);
        w.serverPlayer().getInventory().setItem(1, new ItemStack(CreatePlcMod.USB_STICK_ITEM.get()));
        w.serverPlayer().syncClient();
        // Menu slot 29 is inventory slot 1. The socket is slot 0 and the three inventory rows are
        // slots 1 to 27, so the hotbar starts at 28, and hotbar column 1 is 28 + 1 = 29.
        w.clientPlayer().clickSlot(29, 0, ClickType.QUICK_MOVE);
        w.clientPlayer().closeContainer();
        // Writes the world to disk before the second boot reads the same directory.
        w.server().save();

        // The mod is already loaded, so this boot only starts a new server from the saved world.
        Start r = Play.boot(dir);
        var level = r.serverLevel();
        PlcBlockEntity plc = (PlcBlockEntity) level.getBlockEntity(plcPos);
        assertEquals(program, plc.getLuaProgram());
        // The program is not running, as set by the settings sent after it ran.
        assertFalse(plc.isRunning());
        assertTrue(plc.isNodeMode());
        assertEquals(2, plc.getTickThrottleOverride());
        assertSame(CreatePlcMod.USB_STICK_ITEM.get(), plc.getUsbSlot().getItem(0).getItem());
        // The entries appear in the order the devices were linked, each with its channel and kind.
        assertEquals(List.of(new LinkedDeviceEntry(0, tx, DeviceKind.TRANSCEIVER),
                new LinkedDeviceEntry(1, rail, DeviceKind.TRANSCEIVER_RAIL),
                new LinkedDeviceEntry(0, light, DeviceKind.INDICATOR_LIGHT)), plc.getLinkedDevices());
        // The transceiver's output of 12 survives the reload even though the program is no longer
        // running.
        assertEquals(12, ((PlcTransceiverBlockEntity) level.getBlockEntity(tx)).getOutputValue());
        assertEquals(1, ((PlcTransceiverBlockEntity) level.getBlockEntity(rail)).getChannel());
        assertEquals(0, ((IndicatorLightBlockEntity) level.getBlockEntity(light)).getChannel());

        // The client's copy: block states and settings, but no program or stick.
        var railState = r.clientLevel().getBlockState(rail);
        assertTrue(railState.getValue(TransceiverRailBlock.POWERED) && railState.getValue(TransceiverRailBlock.REVERSED));
        assertEquals(7, r.clientLevel().getBlockState(light).getValue(IndicatorLightBlock.VALUE));
        PlcBlockEntity client = (PlcBlockEntity) r.clientLevel().getBlockEntity(plcPos);
        assertTrue(client.isNodeMode() && !client.isRunning());
        assertEquals(2, client.getTickThrottleOverride());
        // The client's copy carries an empty program string, although the server kept the full
        // text.
        assertEquals("", client.getLuaProgram());
        assertTrue(client.getUsbSlot().getItem(0).isEmpty());
    }
}
