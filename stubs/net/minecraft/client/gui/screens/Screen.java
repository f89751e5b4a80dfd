// Host stand-in for Minecraft's Screen: written from the mod's callers, not the real game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A GUI screen holding its child widgets, as a container event handler: a left/right click goes
 * to the first child that takes it, which becomes the focused child (a left click also starts a
 * drag that later drag/release events follow); keys and typed characters go to the focused child;
 * the wheel goes to the child under the mouse. Escape closes the screen ({@link #onClose()}),
 * Tab not used by the focused child moves focus to the next widget (Shift: previous).
 */
public abstract class Screen implements GuiEventListener, Renderable {

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    @Nullable private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by {@link Minecraft#setScreen}: sizes the screen and rebuilds its widgets through {@link #init()}. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
    }

    protected void init() {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** The dimmed backdrop: a shape, so nothing is recorded. */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        this.children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) {
            this.renderables.remove(r);
        }
        this.children.remove(listener);
        if (this.focused == listener) {
            setFocused(null);
        }
    }

    protected void clearWidgets() {
        this.renderables.clear();
        this.children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return this.children;
    }

    @Nullable
    public GuiEventListener getFocused() {
        return this.focused;
    }

    /** Focuses {@code listener} (or nothing), unfocusing the previous one. */
    public void setFocused(@Nullable GuiEventListener listener) {
        if (this.focused != null && this.focused != listener) {
            this.focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        this.focused = listener;
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(this.children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) {
                    setDragging(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && this.dragging) {
            setDragging(false);
            if (this.focused != null) {
                return this.focused.mouseReleased(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.focused != null && this.dragging && button == 0
                && this.focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(this.children)) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (this.focused != null && this.focused.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            moveFocus(hasShiftDown() ? -1 : 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return this.focused != null && this.focused.charTyped(codePoint, modifiers);
    }

    private void moveFocus(int step) {
        List<GuiEventListener> focusable = this.children.stream()
                .filter(c -> !(c instanceof AbstractWidget w) || w.isActive()).toList();
        if (focusable.isEmpty()) {
            return;
        }
        int at = focusable.indexOf(this.focused);
        int next = at < 0 ? (step > 0 ? 0 : focusable.size() - 1) : Math.floorMod(at + step, focusable.size());
        setFocused(focusable.get(next));
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Closes this screen (back to the world). */
    public void onClose() {
        this.minecraft.setScreen(null);
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public static boolean hasShiftDown() {
        return (Minecraft.getInstance().heldModifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public static boolean hasControlDown() {
        return (Minecraft.getInstance().heldModifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }
}
