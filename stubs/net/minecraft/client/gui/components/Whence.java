// Host stand-in for Minecraft's Whence: written from the mod's callers, not the real game.
package net.minecraft.client.gui.components;

/** Where a cursor seek counts from. */
public enum Whence {
    ABSOLUTE, RELATIVE, END
}
