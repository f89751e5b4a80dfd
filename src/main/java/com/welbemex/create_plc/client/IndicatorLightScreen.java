/*
 * Shows a small panel for an indicator light with a title, a status line and a Done button that
 * closes it. The constructor builds the status text once. init then sizes and centers the panel
 * from the text widths and places the button. render draws the background, the panel, both text
 * lines and the widgets, using the panel fields that init set.
 */
package com.welbemex.create_plc.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class IndicatorLightScreen extends Screen {

    private static final int MIN_PANEL_WIDTH = 200;
    private static final int TEXT_PADDING = 20;
    private static final int SCREEN_MARGIN = 10;
    private static final int PANEL_HEIGHT = 70;

    private final Component status;

    private int panelX;
    private int panelY;
    private int panelWidth = MIN_PANEL_WIDTH;

    /**
     * linkedPlc is read only when linked is true, so a linked call needs a non-null position.
     */
    public IndicatorLightScreen(BlockPos pos, boolean linked, int channel, @Nullable BlockPos linkedPlc) {
        super(Component.translatable("screen.create_plc.indicator.title"));
        this.status = linked
            ? Component.translatable("screen.create_plc.indicator.channel",
                channel, linkedPlc.getX(), linkedPlc.getY(), linkedPlc.getZ())
            : Component.translatable("screen.create_plc.indicator.unlinked");
    }

    @Override
    protected void init() {
        int textWidth = Math.max(font.width(title), font.width(status));
        // The width fits the wider text plus 20 on each side, is at least 200, and is capped at
        // screen width minus 20; e.g. text 250 on a 400-wide screen gives min(max(200, 290), 380)
        // = 290.
        panelWidth = Math.min(Math.max(MIN_PANEL_WIDTH, textWidth + TEXT_PADDING * 2),
            width - SCREEN_MARGIN * 2);
        panelX = (width - panelWidth) / 2;
        panelY = (height - PANEL_HEIGHT) / 2;

        // The button is inset 25 on each side, and its bottom edge sits 5 above the panel's
        // bottom.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
            .bounds(panelX + 25, panelY + PANEL_HEIGHT - 25, panelWidth - 50, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        GuiPanel.draw(guiGraphics, panelX, panelY, panelWidth, PANEL_HEIGHT);

        // Text is centered on the screen, which is also the panel's center because init centers
        // panelX.
        int centerX = width / 2;
        guiGraphics.drawCenteredString(font, title, centerX, panelY + 8, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, status, centerX, panelY + 24, 0xA0A0A0);

        for (Renderable widget : this.renderables) {
            widget.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
