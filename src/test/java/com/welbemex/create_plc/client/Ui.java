package com.welbemex.create_plc.client;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import start.Start;

import static org.junit.jupiter.api.Assertions.*;

/** What the screen tests do as a player: open a PLC, click labelled widgets, link devices. */
final class Ui {
    static final Minecraft MC = Minecraft.getInstance();

    static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** Clicks the widget labelled with the lang entry {@code key}. */
    static void click(String key) {
        assertTrue(MC.clickWidget(tr(key)), "no widget " + key);
    }

    /** Places a PLC at (0, 65, 0) in reach of the player and right-clicks it open. */
    static PlcBlockEntity openPlc(Start w) {
        w.serverPlayer().setPos(0.5, 65, 3.5);
        BlockPos pos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        Play.rightClick(w, pos);
        assertInstanceOf(PlcScreen.class, MC.screen);
        return (PlcBlockEntity) w.serverLevel().getBlockEntity(pos);
    }

    /** The drawn text that reads exactly {@code s}, or null. */
    static GuiGraphics.Text exact(GuiGraphics g, String s) {
        return g.drawnText.stream().filter(t -> t.text().equals(s)).findFirst().orElse(null);
    }
}
