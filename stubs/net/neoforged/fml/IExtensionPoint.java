// Host stand-in for FML's IExtensionPoint: written from the mod's callers, not the real loader.
package net.neoforged.fml;

/** Marks something a mod hands to the loader through its container. */
public interface IExtensionPoint {
}
