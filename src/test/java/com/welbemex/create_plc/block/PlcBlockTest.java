/*
 * Boots a world, places a PLC on stone and links one transceiver to it, then drives the PLC as a
 * player would. A right click opens both the client screen and the server menu for the same
 * position, and shift-clicks move only the stick into the socket. Breaking the block unlinks the
 * transceiver, leaves air and drops the socketed stick as an item entity. Every check reads the
 * server level or server player except the screen, which is the client's.
 */
package com.welbemex.create_plc.block;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.block.entity.PlcTransceiverBlockEntity;
import com.welbemex.create_plc.client.PlcScreen;
import com.welbemex.create_plc.menu.PlcMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Job 2: a PLC is placed facing the player, opens its menu, and frees its links and drops its stick when broken. */
class PlcBlockTest {

    @Test
    void placedPlcFacesPlayerOpensItsMenuAndDropsItsStickWhenBroken(@TempDir Path dir) {
        Start w = Play.boot(dir);
        // placeOnStone returns where the PLC ended up, one block above the given stone, at 0, 65,
        // 0; the player looks north, so the PLC is expected to face south toward them.
        BlockPos pos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        assertEquals(Direction.SOUTH, w.serverLevel().getBlockState(pos).getValue(PlcBlock.FACING));
        PlcBlockEntity plc = (PlcBlockEntity) w.serverLevel().getBlockEntity(pos);
        assertNotNull(plc);

        // The link is made before the menu opens so that the break at the end has a transceiver to
        // free.
        BlockPos transceiver = Play.linkOnStone(w, CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(), pos, new BlockPos(2, 64, 0));
        Play.rightClick(w, pos);
        PlcScreen screen = assertInstanceOf(PlcScreen.class, Minecraft.getInstance().screen);
        PlcMenu menu = assertInstanceOf(PlcMenu.class, w.serverPlayer().containerMenu);
        assertEquals(pos, screen.getMenu().getPos());
        // 37 slots are the stick socket at index 0 followed by the player's 36 inventory slots,
        // which puts hotbar slots 0 and 1 at the menu slots 28 and 29 clicked below.
        assertEquals(37, menu.slots.size());
        assertEquals(12, menu.slots.get(0).x);
        assertEquals(66, menu.slots.get(0).y);
        assertNotNull(Minecraft.getInstance().render().find("Lua"));

        // A stick shift-clicked from the hotbar lands in the socket, a stone does not.
        w.serverPlayer().getInventory().setItem(0, new ItemStack(CreatePlcMod.USB_STICK_ITEM.get()));
        w.serverPlayer().getInventory().setItem(1, new ItemStack(Items.STONE));
        // The inventory is edited on the server, so it must be synced before the client clicks on
        // it.
        w.serverPlayer().syncClient();
        w.clientPlayer().clickSlot(28, 0, ClickType.QUICK_MOVE);
        w.clientPlayer().clickSlot(29, 0, ClickType.QUICK_MOVE);
        assertTrue(plc.getUsbSlot().getItem(0).getItem() == CreatePlcMod.USB_STICK_ITEM.get());
        // The stone must still sit in hotbar slot 1, because quick-move found no place for it.
        assertTrue(w.serverPlayer().getInventory().getItem(1).getItem() == Items.STONE);

        w.clientPlayer().destroyBlock(pos);
        assertFalse(((PlcTransceiverBlockEntity) w.serverLevel().getBlockEntity(transceiver)).isLinked());
        assertTrue(w.serverLevel().getBlockState(pos).isAir());
        boolean dropped = false;
        // dropped becomes true once any item entity in the level holds a stick and stays true for
        // the rest of the loop.
        for (var e : w.serverLevel().getAllEntities()) {
            dropped |= e instanceof ItemEntity item && item.getItem().getItem() == CreatePlcMod.USB_STICK_ITEM.get();
        }
        assertTrue(dropped, "the stick is dropped");
    }
}
