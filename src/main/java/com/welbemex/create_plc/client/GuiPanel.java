package com.welbemex.create_plc.client;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws a bordered panel background: a black outline with a gray bevel around
 * a translucent dark fill.
 */
@OnlyIn(Dist.CLIENT)
final class GuiPanel {

    private static final int BORDER = 0xFF000000;   // opaque black
    private static final int BEVEL = 0xFF8B8B8B;    // gray
    private static final int FILL = 0xF0_2B_2B_2B;  // translucent dark fill

    private GuiPanel() {}

    /**
     * Draws four nested rectangles from the outside in, so each fill covers the centre of the
     * previous one. The result is a 1-pixel black edge, a 1-pixel gray bevel, a 1-pixel black
     * inner edge, and then the fill. The panel therefore extends 3 pixels beyond the given bounds
     * on every side.
     */
    static void draw(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x - 3, y - 3, x + width + 3, y + height + 3, BORDER);
        guiGraphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, BEVEL);
        guiGraphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, BORDER);
        guiGraphics.fill(x, y, x + width, y + height, FILL);
    }
}
