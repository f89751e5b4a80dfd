// Host stand-in for Minecraft's GuiGraphics: written from the mod's callers, not the real game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector3f;

/**
 * A frame's drawing surface. Nothing is rendered: every piece of text drawn is recorded in
 * {@link #drawnText} with its screen position (the pose transform applied); shapes, scissors and
 * vertices are ignored.
 */
public class GuiGraphics {

    /** Stand-in record of one drawn text: screen x/y of its top-left corner, and its colour. */
    public record Text(String text, int x, int y, int color) {
    }

    /** Stand-in: all text drawn on this surface, in drawing order. */
    public final List<Text> drawnText = new ArrayList<>();

    private final PoseStack pose = new PoseStack();
    private final VertexConsumer vertices = new VertexConsumer() {};
    private final MultiBufferSource bufferSource = type -> this.vertices;

    public PoseStack pose() {
        return this.pose;
    }

    public MultiBufferSource bufferSource() {
        return this.bufferSource;
    }

    public void flush() {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        Vector3f p = this.pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        this.drawnText.add(new Text(text, Math.round(p.x), Math.round(p.y), color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /** Draws the lines as a tooltip box beside the mouse (12 px right, 12 px up, 10 px a line). */
    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        int y = mouseY - 12;
        for (FormattedCharSequence line : lines) {
            drawString(font, line, mouseX + 12, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }

    /** Stand-in: the drawn strings, in order. */
    public List<String> texts() {
        return this.drawnText.stream().map(Text::text).toList();
    }

    /** Stand-in: the first drawn text containing {@code part}, or null. */
    @Nullable
    public Text find(String part) {
        return this.drawnText.stream().filter(t -> t.text().contains(part)).findFirst().orElse(null);
    }
}
