/*
 * Checks a transceiver's link life cycle against a PLC's channel list. Using the item on the PLC
 * reserves a channel and reports it by chat, placing the block links it on both the server and the
 * client, and breaking it empties the list again. A second test fills every channel and expects
 * the next reservation to be refused with a chat message.
 */
package com.welbemex.create_plc.block;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.DeviceKind;
import com.welbemex.create_plc.block.entity.LinkedDeviceEntry;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.block.entity.PlcTransceiverBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 6: a transceiver item reserves a channel on a PLC, placing it links, breaking it frees the channel. */
class TransceiverLinkTest {

    /**
     * Returns the text of the newest chat message; the list is untyped, so the entry is cast to
     * Component, and an empty chat makes get(-1) throw IndexOutOfBoundsException.
     */
    static String lastChat(Start w) {
        List<?> chat = w.clientPlayer().getChatMessages();
        return ((net.minecraft.network.chat.Component) chat.get(chat.size() - 1)).getString();
    }

    @Test
    void transceiverLinksOnPlacementAndFreesItsChannelWhenBroken(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos plcPos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        PlcBlockEntity plc = (PlcBlockEntity) w.serverLevel().getBlockEntity(plcPos);
        BlockPos pos = Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), plcPos, new BlockPos(2, 64, 0));
        // The first reservation gets channel 0, and the message names the PLC at 0, 65, 0, one
        // block above the stone it was placed on.
        assertEquals("Reserved channel 0 on the PLC at 0, 65, 0: place the block to link it",
                w.clientPlayer().getChatMessages().get(0).getString());

        PlcTransceiverBlockEntity be = (PlcTransceiverBlockEntity) w.serverLevel().getBlockEntity(pos);
        assertTrue(be.isLinked());
        // The sensed position is the stone passed to linkOnStone, the block the transceiver stands
        // on.
        assertEquals(new BlockPos(2, 64, 0), PlcTransceiverBlock.getSensedPos(pos, be.getBlockState()));
        assertEquals(List.of(new LinkedDeviceEntry(0, pos, DeviceKind.TRANSCEIVER)), plc.getLinkedDevices());
        // The link is also checked on the client's copy of the block entity, so the linked state
        // must have been synced.
        assertTrue(((PlcTransceiverBlockEntity) w.clientLevel().getBlockEntity(pos)).isLinked());

        w.clientPlayer().destroyBlock(pos);
        assertEquals(List.of(), plc.getLinkedDevices());
        assertTrue(plc.hasFreeChannel());
    }

    @Test
    void fullPlcRefusesAnotherLink(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos plcPos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        // Each transceiver stands on its own stone, two blocks apart along x (2, 4, 6 and on), so
        // together they take channels 0 to CHANNEL_COUNT - 1.
        for (int i = 0; i < PlcBlockEntity.CHANNEL_COUNT; i++) {
            Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), plcPos, new BlockPos(2 + 2 * i, 64, 0));
        }
        Play.hold(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get());
        // Sneaking is set on the server player and copied to the client before the use, so the
        // client sends a sneaking use on the PLC's top face.
        w.serverPlayer().setShiftKeyDown(true);
        w.clientPlayer().syncFromServer();
        w.clientPlayer().useItemOn(plcPos, Direction.UP);
        assertEquals("This PLC has no free channel", lastChat(w));
    }
}
