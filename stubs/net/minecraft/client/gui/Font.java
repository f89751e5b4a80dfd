// Host stand-in for Minecraft's Font: written from the mod's callers, not the real game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * A monospaced font: every character is {@link #GLYPH_WIDTH} px wide, lines are
 * {@link #lineHeight} px high. Wrapping breaks at the last space that fits, else mid-word.
 */
public class Font {

    /** Stand-in: the width of every glyph. */
    public static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    /** Stand-in: every drawInBatch call (world-space text such as the PLC's face), in order. */
    public final List<BatchText> drawnInBatch = new ArrayList<>();

    /** Stand-in record of one drawInBatch call, in the caller's (untransformed) coordinates. */
    public record BatchText(String text, float x, float y, int color) {
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    public int width(String text) {
        return text == null ? 0 : text.length() * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / GLYPH_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /** Wraps the text to lines no wider than {@code maxWidth} (a word longer than that is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        String s = text.getString();
        List<FormattedCharSequence> out = new ArrayList<>();
        for (int[] r : splitRanges(s, maxWidth)) {
            String line = s.substring(r[0], r[1]);
            out.add(FormattedCharSequence.of(line.endsWith(" ") ? line.substring(0, line.length() - 1) : line));
        }
        return out;
    }

    /**
     * Stand-in: the [begin, end) ranges of the visual lines of {@code text}. A '\n' ends a line
     * and belongs to none; a wrapped line keeps the space it broke at.
     */
    public List<int[]> splitRanges(String text, int maxWidth) {
        List<int[]> out = new ArrayList<>();
        int maxChars = Math.max(1, maxWidth / GLYPH_WIDTH);
        int lineStart = 0;
        while (true) {
            int nl = text.indexOf('\n', lineStart);
            int lineEnd = nl < 0 ? text.length() : nl;
            int start = lineStart;
            while (lineEnd - start > maxChars) {
                int space = text.lastIndexOf(' ', start + maxChars);
                int end = space > start ? space + 1 : start + maxChars;
                out.add(new int[] {start, end});
                start = end;
            }
            out.add(new int[] {start, lineEnd});
            if (nl < 0) {
                return out;
            }
            lineStart = nl + 1;
        }
    }

    /** Records the text in {@link #drawnInBatch}; nothing is rendered. Returns the end x. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor,
                           int packedLightCoords) {
        this.drawnInBatch.add(new BatchText(text, x, y, color));
        return (int) x + width(text);
    }
}
