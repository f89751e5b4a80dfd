// Host stand-in for Minecraft's Holder: written from the mod's callers, not the real game.
package net.minecraft.core;

/** Refers to a registry entry. */
public interface Holder<T> {
    T value();
}
