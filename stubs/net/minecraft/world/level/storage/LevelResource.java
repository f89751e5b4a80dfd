// Host stand-in for Minecraft's LevelResource: written from the mod's callers, not the real game.
package net.minecraft.world.level.storage;

/** A path inside the world folder; see MinecraftServer.getWorldPath. */
public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
