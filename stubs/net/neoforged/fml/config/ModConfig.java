// Host stand-in for FML's ModConfig: written from the mod's callers, not the real loader.
package net.neoforged.fml.config;

/** A config registered by a mod. */
public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final IConfigSpec spec;

    public ModConfig(Type type, IConfigSpec spec) {
        this.spec = spec;
    }

    public IConfigSpec getSpec() {
        return spec;
    }
}
