// Host stand-in for Minecraft's EditBox: written from the mod's callers, not the real game.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field. While focused it takes typed characters and editing keys (Backspace,
 * Delete, Left/Right, Home/End; Shift extends the selection, Ctrl moves/deletes by word, Ctrl+A
 * selects all). Text between the cursor and the highlight position is the selection, replaced
 * by what is typed. Every change of the value calls the responder.
 */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private int displayPos;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            onValueChange(this.value);
        }
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String text) {
        // There is no filter predicate here, so any text is kept after cutting it to the max
        // length. Minecraft's EditBox does nothing when a predicate set with setFilter rejects the
        // new value, both here and in insertText.
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(this.cursorPos);
        onValueChange(this.value);
    }

    /** Replaces the selection with {@code text} (cut to the max length), cursor after it. */
    public void insertText(String text) {
        int start = Math.min(this.cursorPos, this.highlightPos);
        int end = Math.max(this.cursorPos, this.highlightPos);
        int room = this.maxLength - this.value.length() + (end - start);
        String insert = filterText(text);
        if (insert.length() > room) {
            insert = insert.substring(0, Math.max(0, room));
        }
        this.value = this.value.substring(0, start) + insert + this.value.substring(end);
        setCursorPosition(start + insert.length());
        setHighlightPos(this.cursorPos);
        onValueChange(this.value);
    }

    /** Deletes the selection, or {@code count} characters from the cursor (negative: backwards). */
    public void deleteChars(int count) {
        if (this.value.isEmpty()) {
            return;
        }
        if (this.highlightPos != this.cursorPos) {
            insertText("");
            return;
        }
        int target = Math.max(0, Math.min(this.value.length(), this.cursorPos + count));
        int start = Math.min(target, this.cursorPos);
        int end = Math.max(target, this.cursorPos);
        if (start != end) {
            this.value = this.value.substring(0, start) + this.value.substring(end);
            moveCursorTo(start, false);
            onValueChange(this.value);
        }
    }

    public void deleteWords(int count) {
        if (this.highlightPos != this.cursorPos) {
            insertText("");
        } else {
            deleteChars(getWordPosition(count) - this.cursorPos);
        }
    }

    public void setCursorPosition(int pos) {
        this.cursorPos = Math.max(0, Math.min(this.value.length(), pos));
        scrollTo(this.cursorPos);
    }

    public void setHighlightPos(int pos) {
        this.highlightPos = Math.max(0, Math.min(this.value.length(), pos));
    }

    public void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) {
            setHighlightPos(this.cursorPos);
        }
    }

    public void moveCursor(int delta, boolean extendSelection) {
        moveCursorTo(this.cursorPos + delta, extendSelection);
    }

    public void moveCursorToStart(boolean extendSelection) {
        moveCursorTo(0, extendSelection);
    }

    public void moveCursorToEnd(boolean extendSelection) {
        moveCursorTo(this.value.length(), extendSelection);
    }

    public int getWordPosition(int words) {
        int pos = this.cursorPos;
        for (int i = 0; i < Math.abs(words); i++) {
            if (words > 0) {
                while (pos < this.value.length() && this.value.charAt(pos) == ' ') pos++;
                while (pos < this.value.length() && this.value.charAt(pos) != ' ') pos++;
            } else {
                while (pos > 0 && this.value.charAt(pos - 1) == ' ') pos--;
                while (pos > 0 && this.value.charAt(pos - 1) != ' ') pos--;
            }
        }
        return pos;
    }

    public boolean canConsumeInput() {
        // The stub has no editable flag, so a visible, focused box always takes keys and
        // characters. In Minecraft's EditBox, setEditable(false) stops this input.
        return this.visible && this.isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        boolean shift = Screen.hasShiftDown();
        boolean ctrl = Screen.hasControlDown();
        switch (keyCode) {
            case GLFW.GLFW_KEY_A -> {
                if (!ctrl) return false;
                moveCursorToEnd(false);
                setHighlightPos(0);
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (ctrl) deleteWords(-1); else deleteChars(-1);
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (ctrl) deleteWords(1); else deleteChars(1);
            }
            case GLFW.GLFW_KEY_LEFT -> {
                if (ctrl) moveCursorTo(getWordPosition(-1), shift); else moveCursor(-1, shift);
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                if (ctrl) moveCursorTo(getWordPosition(1), shift); else moveCursor(1, shift);
            }
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart(shift);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(shift);
            // Ctrl+C, Ctrl+X and Ctrl+V fall through to false in this stub. Minecraft's EditBox
            // copies, cuts and pastes through the clipboard.
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !isAllowed(codePoint)) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    /** A left click puts the cursor at the clicked character (Shift extends the selection). */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - getX() - 4;
        String shown = this.font.plainSubstrByWidth(this.value.substring(this.displayPos), getInnerWidth());
        moveCursorTo(this.font.plainSubstrByWidth(shown, offset + Font.GLYPH_WIDTH / 2).length() + this.displayPos,
                Screen.hasShiftDown());
    }

    public int getInnerWidth() {
        return this.width - 8;
    }

    /** Draws the visible part of the value (or the hint when empty and unfocused). */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int textX = getX() + 4;
        int textY = getY() + (this.height - 8) / 2;
        if (this.value.isEmpty()) {
            if (this.hint != null && !this.isFocused()) {
                guiGraphics.drawString(this.font, this.hint, textX, textY, 0x707070);
            }
            return;
        }
        // This stub draws no border, cursor or selection highlight, only the visible text.
        // Minecraft's EditBox draws all of these.
        String shown = this.font.plainSubstrByWidth(this.value.substring(this.displayPos), getInnerWidth());
        guiGraphics.drawString(this.font, shown, textX, textY, 0xE0E0E0);
    }

    private void scrollTo(int pos) {
        // The number of visible characters is estimated from a fixed glyph width rather than by
        // measuring the value with the font, as Minecraft's EditBox does.
        int visibleChars = Math.max(1, getInnerWidth() / Font.GLYPH_WIDTH);
        this.displayPos = Math.min(this.displayPos, this.value.length());
        if (pos < this.displayPos) {
            this.displayPos = pos;
        } else if (pos > this.displayPos + visibleChars) {
            this.displayPos = pos - visibleChars;
        }
    }

    private void onValueChange(String newValue) {
        if (this.responder != null) {
            this.responder.accept(newValue);
        }
    }

    private static String filterText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowed(c)) out.append(c);
        }
        return out.toString();
    }

    private static boolean isAllowed(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
