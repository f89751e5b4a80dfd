// Host stand-in for Minecraft's Tooltip: written from the mod's callers, not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget's hover text (the stand-in neither keeps nor draws it). */
public class Tooltip {

    private Tooltip() {
    }

    public static Tooltip create(Component message) {
        return new Tooltip();
    }
}
