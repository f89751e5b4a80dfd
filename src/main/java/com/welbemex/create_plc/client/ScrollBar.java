package com.welbemex.create_plc.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Helpers for drawing and dragging a vertical scrollbar in the right margin of a panel.
 */
@OnlyIn(Dist.CLIENT)
final class ScrollBar {

    static final int WIDTH = 10;
    private static final int MIN_THUMB_HEIGHT = 20;

    private ScrollBar() {}

    /** X of the bar's left edge, placed in the right margin of the panel. */
    static int x(int panelX, int panelWidth) {
        // Leaves a 2 px gap between the bar and the panel's right edge.
        return panelX + panelWidth - WIDTH - 2;
    }

    /** True if (mouseX, mouseY) is over the scrollable track area. */
    static boolean isOverTrack(double mouseX, double mouseY, int panelX, int panelWidth, int trackY, int trackBottom) {
        int bx = x(panelX, panelWidth);
        return mouseX >= bx && mouseX <= bx + WIDTH && mouseY >= trackY && mouseY <= trackBottom;
    }

    private static int thumbHeight(int trackHeight, int contentHeight) {
        // The thumb scales with the visible fraction: a 100 px track with 400 px of content gives
        // 25 px. It is clamped to 20 px at minimum and to the track height at maximum; Math.max
        // stops division by zero.
        return Mth.clamp(trackHeight * trackHeight / Math.max(1, contentHeight), MIN_THUMB_HEIGHT, trackHeight);
    }

    /**
     * Maps a cursor Y on the track to a scroll amount so the thumb lands where the cursor is.
     */
    static double dragToScroll(double mouseY, int trackY, int trackBottom, int contentHeight, int maxScroll) {
        int trackHeight = trackBottom - trackY;
        int thumbHeight = thumbHeight(trackHeight, contentHeight);
        double move = trackHeight - thumbHeight;
        // No room for the thumb to move means nothing to scroll.
        if (move <= 0) {
            return 0;
        }
        // Subtracting half the thumb height centres the thumb on the cursor. The result is clamped
        // so dragging past either end stops at 0 or maxScroll.
        double fraction = (mouseY - trackY - thumbHeight / 2.0) / move;
        return Mth.clamp(fraction, 0, 1) * maxScroll;
    }

    static void draw(GuiGraphics g, int panelX, int panelWidth, int trackY, int trackBottom,
                     int contentHeight, int maxScroll, double scrollAmount) {
        // Nothing is drawn when the content fits, which also keeps the division below from being
        // by zero.
        if (maxScroll <= 0) {
            return;
        }
        int trackHeight = trackBottom - trackY;
        int thumbHeight = thumbHeight(trackHeight, contentHeight);
        int thumbY = trackY + (int) ((trackHeight - thumbHeight) * (scrollAmount / maxScroll));
        int bx = x(panelX, panelWidth);
        g.fill(bx, trackY, bx + WIDTH, trackBottom, 0x40FFFFFF);
        g.fill(bx, thumbY, bx + WIDTH, thumbY + thumbHeight, 0xFFAAAAAA);
    }
}
