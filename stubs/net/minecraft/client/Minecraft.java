// Host stand-in for Minecraft's Minecraft (the client): written from the mod's callers, not the real game.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

/**
 * The client: its open screen, font, player and level. The GUI is {@link #guiWidth} x
 * {@link #guiHeight} (427 x 240 by default, a 1280x720 window at GUI scale 3). The stand-in
 * input methods below deliver mouse and keyboard events to the open screen as the game does.
 */
public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public Screen screen;
    public final Font font = new Font();
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    private final BlockColors blockColors = new BlockColors();

    /** Stand-in: the GUI size screens are initialised with. */
    public int guiWidth = 427;
    public int guiHeight = 240;
    /** Stand-in: the GLFW modifier bits (GLFW_MOD_SHIFT, GLFW_MOD_CONTROL) held down now. */
    public int heldModifiers;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public BlockColors getBlockColors() {
        return this.blockColors;
    }

    /** Replaces the open screen: the old one's removed(), then the new one's init at the GUI size. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, this.guiWidth, this.guiHeight);
        }
    }

    // ---- stand-in input and frame hooks (all act on the open screen; false when there is none) ----

    /** Stand-in: renders one frame of the open screen with the mouse at (mouseX, mouseY); the recorded text is in the result. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        if (this.screen != null) {
            this.screen.render(graphics, mouseX, mouseY, 0f);
        }
        return graphics;
    }

    /** Stand-in: renders a frame with the mouse outside the screen. */
    public GuiGraphics render() {
        return render(-1, -1);
    }

    public boolean mouseClicked(double x, double y, int button) {
        return this.screen != null && this.screen.mouseClicked(x, y, button);
    }

    public boolean mouseReleased(double x, double y, int button) {
        return this.screen != null && this.screen.mouseReleased(x, y, button);
    }

    public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        return this.screen != null && this.screen.mouseDragged(x, y, button, dragX, dragY);
    }

    /** Positive {@code scrollY} is the wheel moving up. */
    public boolean mouseScrolled(double x, double y, double scrollY) {
        return this.screen != null && this.screen.mouseScrolled(x, y, 0, scrollY);
    }

    /** Stand-in: press and release {@code button} at (x, y). */
    public boolean click(double x, double y, int button) {
        Screen target = this.screen;
        boolean used = mouseClicked(x, y, button);
        if (target != null && this.screen == target) {
            target.mouseReleased(x, y, button);
        }
        return used;
    }

    /** Stand-in: left-click at (x, y). */
    public boolean click(double x, double y) {
        return click(x, y, 0);
    }

    /** Stand-in: press at (x0, y0), move to (x1, y1) in {@code steps} drag events, release there. */
    public void drag(double x0, double y0, double x1, double y1, int button, int steps) {
        Screen target = this.screen;
        if (target == null) {
            return;
        }
        target.mouseClicked(x0, y0, button);
        double px = x0, py = y0;
        for (int i = 1; i <= steps; i++) {
            double x = x0 + (x1 - x0) * i / steps, y = y0 + (y1 - y0) * i / steps;
            target.mouseDragged(x, y, button, x - px, y - py);
            px = x;
            py = y;
        }
        target.mouseReleased(x1, y1, button);
    }

    /** Stand-in: left-click the centre of the first widget whose message reads {@code label}; false if none. */
    public boolean clickWidget(String label) {
        AbstractWidget widget = findWidget(label);
        return widget != null && click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** Stand-in: the open screen's first widget whose message reads {@code label}, or null. */
    @Nullable
    public AbstractWidget findWidget(String label) {
        if (this.screen == null) {
            return null;
        }
        for (GuiEventListener child : this.screen.children()) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().equals(label)) {
                return w;
            }
        }
        return null;
    }

    /** Stand-in: key press with the held modifiers. */
    public boolean keyPressed(int key) {
        return this.screen != null && this.screen.keyPressed(key, 0, this.heldModifiers);
    }

    /** Stand-in: key press with {@code modifiers} (GLFW_MOD_* bits) held down during it. */
    public boolean keyPressed(int key, int modifiers) {
        int held = this.heldModifiers;
        this.heldModifiers = modifiers;
        try {
            return keyPressed(key);
        } finally {
            this.heldModifiers = held;
        }
    }

    public boolean charTyped(char c) {
        return this.screen != null && this.screen.charTyped(c, this.heldModifiers);
    }

    /** Stand-in: types {@code text}; '\n' presses Enter, '\t' presses Tab, other characters are typed. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                keyPressed(GLFW.GLFW_KEY_ENTER);
            } else if (c == '\t') {
                keyPressed(GLFW.GLFW_KEY_TAB);
            } else {
                charTyped(c);
            }
        }
    }
}
