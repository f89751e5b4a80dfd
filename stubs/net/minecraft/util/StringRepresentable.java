// Host stand-in for Minecraft's StringRepresentable: written from the mod's callers, not the real game.
package net.minecraft.util;

/** A value with a saved (lower-case) name, e.g. block-state property values. */
public interface StringRepresentable {
    String getSerializedName();
}
