/*
 * Shows a read-only panel centred on the screen with a title, one status line and a Done button
 * that closes the screen. The constructor fixes the status text once. init() then sizes the panel
 * to the wider of the two texts, clamped to the screen, and places the button. render() draws the
 * background, panel, text and widgets in that order.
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

/**
 * Read-only display of what a plc transceiver is linked to: the channel and the linked plc's
 * position, or an "unlinked" line.
 */
@OnlyIn(Dist.CLIENT)
public class PlcTransceiverScreen extends Screen {

    private static final int MIN_PANEL_WIDTH = 200;
    private static final int TEXT_PADDING = 20;
    private static final int SCREEN_MARGIN = 10;
    private static final int PANEL_HEIGHT = 70;

    private final Component status;

    private int panelX;
    private int panelY;
    private int panelWidth = MIN_PANEL_WIDTH;

    /**
     * @param linkedPlc the linked plc's position, shown in the status line when {@code linked} is set.
     */
    public PlcTransceiverScreen(Component title, BlockPos pos, boolean linked, int channel, @Nullable BlockPos linkedPlc) {
        super(title);
        // The status is built once here and never updated. When linked is true, linkedPlc is
        // dereferenced, so callers must pass a non-null position in that case.
        this.status = linked
                ? Component.translatable("screen.create_plc.transceiver.channel", channel, linkedPlc.getX(), linkedPlc.getY(), linkedPlc.getZ())
                : Component.translatable("screen.create_plc.transceiver.unlinked");
    }

    @Override
    protected void init() {
        // The panel needs the wider text plus padding on both sides. For example, a 180-px status
        // gives 180 + 40 = 220.
        int neededWidth = Math.max(font.width(title), font.width(status)) + TEXT_PADDING * 2;
        // The 200-px minimum applies first, then the screen cap (width minus 10 px per side) wins.
        // On a 200-wide screen, a needed 220 becomes 180, so the panel can end up narrower than
        // the minimum.
        panelWidth = Math.min(Math.max(MIN_PANEL_WIDTH, neededWidth), width - SCREEN_MARGIN * 2);
        panelX = (width - panelWidth) / 2;
        panelY = (height - PANEL_HEIGHT) / 2;
        // The button is inset 25 px from each panel side and sits 5 px above the panel's bottom
        // edge. A 220-px panel gives a 170-px button.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(panelX + TEXT_PADDING + 5, panelY + PANEL_HEIGHT - 25, panelWidth - (TEXT_PADDING + 5) * 2, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        GuiPanel.draw(guiGraphics, panelX, panelY, panelWidth, PANEL_HEIGHT);
        // The panel is centred, so the screen centre is also the panel's text centre (up to
        // integer rounding).
        int cx = width / 2;
        guiGraphics.drawCenteredString(font, title, cx, panelY + 8, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, status, cx, panelY + 24, 0xA0A0A0);
        // super.render is not called, so this loop alone draws the widgets, after the panel so the
        // button stays on top of it.
        for (Renderable w : renderables) w.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
