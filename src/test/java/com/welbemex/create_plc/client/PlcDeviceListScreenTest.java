/*
 * Links a transceiver and an indicator light to one PLC, reopens the PLC and expects the Device
 * List to show one formatted line per link, with its channel, translated block name and position.
 */
package com.welbemex.create_plc.client;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static com.welbemex.create_plc.client.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 11: the Device List names the channel, kind and position of every link. */
class PlcDeviceListScreenTest {

    @Test
    void listsEachLinkedDevice(@TempDir Path dir) {
        Start w = Start.boot(dir);
        BlockPos plc = openPlc(w).getBlockPos();
        // The menu opened by openPlc is closed before linking and opened again afterwards with a
        // right click.
        w.clientPlayer().closeContainer();
        BlockPos t = Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), plc, new BlockPos(2, 64, 0));
        BlockPos l = Play.linkOnStone(w, CreatePlcMod.INDICATOR_LIGHT_BLOCK_ITEM.get(), plc, new BlockPos(-2, 64, 0));

        Play.rightClick(w, plc);
        click("screen.create_plc.plc.device_list");
        assertInstanceOf(PlcDeviceListScreen.class, MC.screen);
        var frame = MC.render();
        // Both entries are expected on channel 0; if one is missing, the failure message lists
        // every drawn text.
        assertNotNull(exact(frame, tr("screen.create_plc.plc.device_entry", 0,
                tr("block.create_plc.plc_transceiver"), t.getX(), t.getY(), t.getZ())), frame.texts().toString());
        assertNotNull(exact(frame, tr("screen.create_plc.plc.device_entry", 0,
                tr("block.create_plc.indicator_light"), l.getX(), l.getY(), l.getZ())), frame.texts().toString());
    }
}
