/*
 * Links one transceiver to a PLC and places another without a link, then right-clicks each one.
 * The screen is expected to show the linked transceiver's channel and PLC position, or the
 * unlinked message.
 */
package com.welbemex.create_plc.client;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.PlcTransceiverBlockEntity;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static com.welbemex.create_plc.client.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 8: right-clicking a transceiver shows its channel and PLC, or that it is unlinked. */
class PlcTransceiverScreenTest {

    @Test
    void showsChannelAndPlcOrUnlinked(@TempDir Path dir) {
        Start w = Start.boot(dir);
        BlockPos plc = openPlc(w).getBlockPos();
        w.clientPlayer().closeContainer();
        BlockPos linked = Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), plc, new BlockPos(2, 64, 0));
        BlockPos unlinked = Play.placeOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), new BlockPos(-2, 64, 0));
        // The channel is read from the server rather than assumed; the PLC position expected below
        // is 0, 65, 0, one block above its stone.
        int channel = ((PlcTransceiverBlockEntity) w.serverLevel().getBlockEntity(linked)).getChannel();

        Play.rightClick(w, linked);
        assertInstanceOf(PlcTransceiverScreen.class, MC.screen);
        assertNotNull(exact(MC.render(), tr("screen.create_plc.transceiver.channel", channel, 0, 65, 0)));

        // This transceiver was placed without reserving a channel first, so the screen shows it as
        // unlinked.
        Play.rightClick(w, unlinked);
        assertNotNull(exact(MC.render(), tr("screen.create_plc.transceiver.unlinked")));
    }
}
