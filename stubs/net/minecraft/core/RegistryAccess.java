// Host stand-in for Minecraft's RegistryAccess: written from the mod's callers, not the real game.
package net.minecraft.core;

/** The registries of a world; the stand-in has only the global BuiltInRegistries. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
