// Host stand-in for Minecraft's Tooltip: written from the mod's callers, not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget's hover text (the stand-in keeps it; it is never drawn). */
public class Tooltip {

    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Stand-in: the tooltip text. */
    public Component message() {
        return this.message;
    }
}
