// Host stand-in for NeoForge's Dist: written from the mod's callers, not the real loader.
package net.neoforged.api.distmarker;

/** The physical side. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
