// Host stand-in for Minecraft's MultilineTextField: written from the mod's callers, not the real game.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/**
 * The text model behind {@link MultiLineEditBox}: the value, a cursor and a selection anchor, and
 * the value split into visual lines (at '\n' and wrapped to the width) as {@link StringView}s.
 */
public class MultilineTextField {

    /** One visual line: the value's characters [beginIndex, endIndex). */
    public record StringView(int beginIndex, int endIndex) {
    }

    private final Font font;
    private final int width;
    private final List<StringView> displayLines = new ArrayList<>();
    private String value = "";
    private int cursor;
    private int selectCursor;
    private boolean selecting;
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener = s -> {};
    private Runnable cursorListener = () -> {};

    public MultilineTextField(Font font, int width) {
        this.font = font;
        this.width = width;
        reflowDisplayLines();
    }

    public void setCharacterLimit(int limit) {
        this.characterLimit = limit;
    }

    public void setValueListener(Consumer<String> listener) {
        this.valueListener = listener;
    }

    public void setCursorListener(Runnable listener) {
        this.cursorListener = listener;
    }

    public String value() {
        return this.value;
    }

    public void setValue(String text) {
        this.value = text.length() > this.characterLimit ? text.substring(0, this.characterLimit) : text;
        this.cursor = this.value.length();
        this.selectCursor = this.cursor;
        onValueChange();
    }

    public int cursor() {
        return this.cursor;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public boolean hasSelection() {
        return this.selectCursor != this.cursor;
    }

    /** Replaces the selection with {@code text} (cut to the character limit); cursor after it. */
    public void insertText(String text) {
        if (text.isEmpty() && !hasSelection()) {
            return;
        }
        int start = Math.min(this.cursor, this.selectCursor);
        int end = Math.max(this.cursor, this.selectCursor);
        int room = this.characterLimit - this.value.length() + (end - start);
        // The text goes in unfiltered here. Minecraft's MultilineTextField first strips disallowed
        // characters but keeps line breaks, while charTyped and Enter in MultiLineEditBox already
        // pass only allowed input.
        String insert = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        this.value = this.value.substring(0, start) + insert + this.value.substring(end);
        this.cursor = start + insert.length();
        this.selectCursor = this.cursor;
        onValueChange();
    }

    /** Deletes the selection, or {@code count} characters from the cursor (negative: backwards). */
    public void deleteText(int count) {
        if (!hasSelection()) {
            this.selectCursor = Math.max(0, Math.min(this.value.length(), this.cursor + count));
        }
        insertText("");
    }

    public void seekCursor(Whence whence, int position) {
        int target = switch (whence) {
            case ABSOLUTE -> position;
            case RELATIVE -> this.cursor + position;
            case END -> this.value.length() + position;
        };
        this.cursor = Math.max(0, Math.min(this.value.length(), target));
        if (!this.selecting) {
            this.selectCursor = this.cursor;
        }
        this.cursorListener.run();
    }

    /** Moves the cursor {@code lines} visual lines up (negative) or down, keeping its x. */
    public void seekCursorLine(int lines) {
        if (lines == 0) {
            return;
        }
        StringView from = getLineView(getLineAtCursor());
        int x = this.font.width(this.value.substring(from.beginIndex(), this.cursor));
        int index = Math.max(0, Math.min(this.displayLines.size() - 1, getLineAtCursor() + lines));
        seekCursor(Whence.ABSOLUTE, indexAtX(getLineView(index), x));
    }

    /** Puts the cursor at the point (x, y) relative to the text's top-left corner. */
    public void seekCursorToPoint(double x, double y) {
        int index = Math.max(0, Math.min(this.displayLines.size() - 1, (int) Math.floor(y / this.font.lineHeight)));
        seekCursor(Whence.ABSOLUTE, indexAtX(getLineView(index), (int) x));
    }

    private int indexAtX(StringView line, int x) {
        String text = this.value.substring(line.beginIndex(), line.endIndex());
        int chars = this.font.plainSubstrByWidth(text, x + Font.GLYPH_WIDTH / 2).length();
        // A wrapped line's last character (its break space) sits before the next line's start.
        int index = line.beginIndex() + chars;
        if (index == line.endIndex() && line.endIndex() < this.value.length()
                && this.value.charAt(line.endIndex()) != '\n' && chars > 0) {
            index--;
        }
        return index;
    }

    public int getLineCount() {
        return this.displayLines.size();
    }

    /** The visual line holding the cursor (the last line starting at or before it). */
    public int getLineAtCursor() {
        for (int i = this.displayLines.size() - 1; i > 0; i--) {
            if (this.displayLines.get(i).beginIndex() <= this.cursor) {
                return i;
            }
        }
        return 0;
    }

    public StringView getLineView(int index) {
        return this.displayLines.get(Math.max(0, Math.min(this.displayLines.size() - 1, index)));
    }

    public Iterable<StringView> iterateLines() {
        return List.copyOf(this.displayLines);
    }

    /** Editing keys; Shift extends the selection, Ctrl works by word (and Ctrl+A selects all). */
    public boolean keyPressed(int keyCode) {
        this.selecting = Screen.hasShiftDown();
        boolean ctrl = Screen.hasControlDown();
        switch (keyCode) {
            case GLFW.GLFW_KEY_A -> {
                if (!ctrl) return false;
                this.cursor = this.value.length();
                this.selectCursor = 0;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (ctrl && !hasSelection()) deleteText(wordPosition(-1) - this.cursor); else deleteText(-1);
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (ctrl && !hasSelection()) deleteText(wordPosition(1) - this.cursor); else deleteText(1);
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> insertText("\n");
            case GLFW.GLFW_KEY_LEFT -> seekCursor(ctrl ? Whence.ABSOLUTE : Whence.RELATIVE, ctrl ? wordPosition(-1) : -1);
            case GLFW.GLFW_KEY_RIGHT -> seekCursor(ctrl ? Whence.ABSOLUTE : Whence.RELATIVE, ctrl ? wordPosition(1) : 1);
            case GLFW.GLFW_KEY_UP -> seekCursorLine(-1);
            case GLFW.GLFW_KEY_DOWN -> seekCursorLine(1);
            case GLFW.GLFW_KEY_HOME -> seekCursor(Whence.ABSOLUTE, ctrl ? 0 : getLineView(getLineAtCursor()).beginIndex());
            case GLFW.GLFW_KEY_END -> seekCursor(Whence.ABSOLUTE, ctrl ? this.value.length() : getLineView(getLineAtCursor()).endIndex());
            // Ctrl+C, Ctrl+X and Ctrl+V reach this default and return false in this stub.
            // Minecraft's MultilineTextField copies, cuts and pastes the selection through the
            // clipboard.
            default -> {
                this.selecting = false;
                return false;
            }
        }
        this.selecting = false;
        return true;
    }

    private int wordPosition(int dir) {
        int pos = this.cursor;
        if (dir > 0) {
            while (pos < this.value.length() && Character.isWhitespace(this.value.charAt(pos))) pos++;
            while (pos < this.value.length() && !Character.isWhitespace(this.value.charAt(pos))) pos++;
        } else {
            while (pos > 0 && Character.isWhitespace(this.value.charAt(pos - 1))) pos--;
            while (pos > 0 && !Character.isWhitespace(this.value.charAt(pos - 1))) pos--;
        }
        return pos;
    }

    private void onValueChange() {
        reflowDisplayLines();
        this.valueListener.accept(this.value);
        this.cursorListener.run();
    }

    private void reflowDisplayLines() {
        this.displayLines.clear();
        for (int[] r : this.font.splitRanges(this.value, this.width)) {
            this.displayLines.add(new StringView(r[0], r[1]));
        }
    }
}
