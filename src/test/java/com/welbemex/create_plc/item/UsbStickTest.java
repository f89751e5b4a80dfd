package com.welbemex.create_plc.item;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.client.PlcScreen;
import com.welbemex.create_plc.network.PlcSetProgramPayload;
import com.welbemex.create_plc.network.PlcSetSettingsPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import start.Start;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Job 12: USB Save writes the PLC's program to the world and a reference on the stick; USB Load restores it elsewhere. */
class UsbStickTest {
    static final Minecraft MC = Minecraft.getInstance();

    /** Places a PLC on stone at {@code ground} and right-clicks it open. */
    static PlcBlockEntity openPlc(Start w, BlockPos ground) {
        BlockPos pos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), ground);
        Play.rightClick(w, pos);
        assertInstanceOf(PlcScreen.class, MC.screen);
        return (PlcBlockEntity) w.serverLevel().getBlockEntity(pos);
    }

    /** Shift-clicks a menu slot (0 socket, 28-36 hotbar) on the open PlcScreen, whose 186x188 image is centred. */
    static void shiftClick(int slot) {
        Slot s = ((PlcScreen) MC.screen).getMenu().slots.get(slot);
        MC.heldModifiers = GLFW.GLFW_MOD_SHIFT;
        MC.click((MC.guiWidth - 186) / 2 + s.x + 8, (MC.guiHeight - 188) / 2 + s.y + 8);
        MC.heldModifiers = 0;
    }

    /** Clicks the button; gives the action-bar message the server answered with. */
    static String press(Start w, String label) {
        assertTrue(MC.clickWidget(label), label);
        return w.clientPlayer().getActionBarMessage().getString();
    }

    /** Puts the stick in the first hotbar slot and shift-clicks it into the socket. */
    static void insert(Start w, ItemStack stick) {
        w.serverPlayer().getInventory().setItem(0, stick);
        w.serverPlayer().syncClient();
        shiftClick(28);
    }

    @Test
    void savedProgramLoadsOntoAnotherPlcWithItsMode(@TempDir Path dir) {
        Start w = Play.boot(dir);
        PlcBlockEntity a = openPlc(w, new BlockPos(0, 64, 0));
        PacketDistributor.sendToServer(new PlcSetProgramPayload(a.getBlockPos(), "print('hi')\nprint('yo')"));
        insert(w, new ItemStack(CreatePlcMod.USB_STICK_ITEM.get()));
        assertEquals("Saved the Lua program to the USB stick (2 line(s))", press(w, "USB Save"));
        UsbProgramRef ref = a.getUsbSlot().getItem(0).get(ModDataComponents.USB_PROGRAM_REF.get());
        assertTrue(Files.isRegularFile(dir.resolve("data/create_plc/programs/" + ref.id() + ".dat")));
        Play.ticks(w, 1);
        // The summary line and the stick's tooltip (mouse over the socket) say what it holds.
        var g = MC.render((MC.guiWidth - 186) / 2 + 20, (MC.guiHeight - 188) / 2 + 74);
        assertEquals(2, g.drawnText.stream().filter(t -> t.text().equals("Lua program, 2 line(s)")).count());

        shiftClick(0); // back to the inventory (last hotbar slot)
        w.clientPlayer().closeContainer();
        PlcBlockEntity b = openPlc(w, new BlockPos(2, 64, 0));
        PacketDistributor.sendToServer(new PlcSetSettingsPayload(b.getBlockPos(), true, 1, true));
        shiftClick(36);
        assertEquals("Loaded the Lua program from the USB stick (2 line(s))", press(w, "USB Load"));
        assertEquals("print('hi')\nprint('yo')", b.getLuaProgram());
        assertFalse(b.isNodeMode());
        Play.ticks(w, 2);
        assertEquals("hi\nyo", b.getOutputText());
    }

    @Test
    void emptySocketMissingProgramAndBlankPlcGiveTheirMessages(@TempDir Path dir) {
        Start w = Play.boot(dir);
        PlcBlockEntity plc = openPlc(w, new BlockPos(0, 64, 0));
        assertEquals("Put a USB stick in the socket first", press(w, "USB Save"));

        // A stick pointing at a program this world doesn't have.
        ItemStack stick = new ItemStack(CreatePlcMod.USB_STICK_ITEM.get());
        stick.set(ModDataComponents.USB_PROGRAM_REF.get(), new UsbProgramRef(UUID.randomUUID(), false, 3));
        insert(w, stick);
        assertEquals("The program on this USB stick can't be found", press(w, "USB Load"));
        assertEquals("", plc.getLuaProgram());

        assertEquals("This PLC has no program: the USB stick was cleared", press(w, "USB Save"));
        assertNull(plc.getUsbSlot().getItem(0).get(ModDataComponents.USB_PROGRAM_REF.get()));
        assertEquals("This USB stick is empty", press(w, "USB Load"));
        Play.ticks(w, 1);
        assertNotNull(MC.render().find("No program"));
    }
}
