// Host stand-in for Minecraft's MultiLineEditBox: written from the mod's callers, not the real game.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A scrolling multi-line text area over a {@link MultilineTextField} (kept in the private field
 * {@code textField}). Keys go to the text field, typed characters are inserted while focused, a
 * click puts the cursor at the clicked point (Shift selects) and dragging selects; the wheel
 * scrolls, and the view follows the cursor. Text is inset by {@link #innerPadding()} on every side.
 */
public class MultiLineEditBox extends AbstractWidget {

    private static final int INNER_PADDING = 4;

    private final Font font;
    private final Component placeholder;
    private final MultilineTextField textField;
    private double scrollAmount;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
        this.textField = new MultilineTextField(font, width - totalInnerPadding());
        this.textField.setCursorListener(this::scrollToCursor);
    }

    public void setCharacterLimit(int limit) {
        this.textField.setCharacterLimit(limit);
    }

    public void setValueListener(Consumer<String> listener) {
        this.textField.setValueListener(listener);
    }

    public void setValue(String text) {
        this.textField.setValue(text);
    }

    public String getValue() {
        return this.textField.value();
    }

    protected double scrollAmount() {
        return this.scrollAmount;
    }

    protected void setScrollAmount(double amount) {
        this.scrollAmount = Math.max(0, Math.min(getMaxScrollAmount(), amount));
    }

    protected int getMaxScrollAmount() {
        return Math.max(0, getInnerHeight() - (this.height - totalInnerPadding()));
    }

    /** Height of the whole text: one line height per visual line. */
    protected int getInnerHeight() {
        return this.font.lineHeight * this.textField.getLineCount();
    }

    protected int innerPadding() {
        return INNER_PADDING;
    }

    protected int totalInnerPadding() {
        return innerPadding() * 2;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return this.textField.keyPressed(keyCode);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.visible && this.isFocused() && codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            this.textField.insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.visible || !this.active || button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        this.textField.setSelecting(Screen.hasShiftDown());
        seekToPoint(mouseX, mouseY);
        this.textField.setSelecting(false);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!this.visible || button != 0) {
            return false;
        }
        this.textField.setSelecting(true);
        seekToPoint(mouseX, mouseY);
        this.textField.setSelecting(false);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!this.visible) {
            return false;
        }
        setScrollAmount(this.scrollAmount - scrollY * this.font.lineHeight / 2.0);
        return true;
    }

    private void seekToPoint(double mouseX, double mouseY) {
        this.textField.seekCursorToPoint(mouseX - getX() - innerPadding(),
                mouseY - getY() - innerPadding() + this.scrollAmount);
    }

    private void scrollToCursor() {
        double top = this.textField.getLineAtCursor() * (double) this.font.lineHeight;
        double visible = this.height - totalInnerPadding();
        if (top < this.scrollAmount) {
            setScrollAmount(top);
        } else if (top + this.font.lineHeight > this.scrollAmount + visible) {
            setScrollAmount(top + this.font.lineHeight - visible);
        } else {
            setScrollAmount(this.scrollAmount);
        }
    }

    /** Draws the contents shifted up by the scroll amount. */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, -this.scrollAmount, 0);
        renderContents(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().popPose();
    }

    /** Draws the visible lines (or the placeholder when empty and unfocused), one line height apart. */
    protected void renderContents(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        String text = this.textField.value();
        int x = getX() + innerPadding();
        int y = getY() + innerPadding();
        if (text.isEmpty() && !this.isFocused()) {
            guiGraphics.drawString(this.font, this.placeholder, x, y, 0xCCE0E0E0);
            return;
        }
        for (MultilineTextField.StringView line : this.textField.iterateLines()) {
            boolean visible = y + this.font.lineHeight > getY() + this.scrollAmount
                    && y < getY() + this.height + this.scrollAmount;
            if (visible) {
                guiGraphics.drawString(this.font, text.substring(line.beginIndex(), line.endIndex()), x, y, 0xE0E0E0);
            }
            y += this.font.lineHeight;
        }
    }
}
