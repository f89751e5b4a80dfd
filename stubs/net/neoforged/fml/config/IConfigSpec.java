// Host stand-in for FML's IConfigSpec: written from the mod's callers, not the real loader.
package net.neoforged.fml.config;

/** A config's definition. */
public interface IConfigSpec {
}
