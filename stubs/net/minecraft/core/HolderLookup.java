// Host stand-in for Minecraft's HolderLookup: written from the mod's callers, not the real game.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Gives access to the registries while saving and loading (the stand-in's are global). */
    interface Provider {
    }
}
