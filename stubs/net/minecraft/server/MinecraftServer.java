// Host stand-in for Minecraft's MinecraftServer: written from the mod's callers, not the real game.
package net.minecraft.server;

import com.simibubi.create.AllBlockEntityTypes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The integrated server: one overworld and the client's copy of it, a world folder on disk.
 * Stand-in hooks: {@link #start}, {@link #tick}, {@link #save}, {@link #clientLevel}.
 */
public class MinecraftServer {
    /** The stand-in's saved level (blocks, block entities, time, weather) inside the world folder. */
    private static final String LEVEL_FILE = "level.dat";

    private final Path worldDir;
    private final ClientLevel clientLevel;
    private final ServerLevel overworld;

    private MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.clientLevel = new ClientLevel();
        this.overworld = new ServerLevel(this);
    }

    /** Creates the world folder if needed and the levels, loading a level saved there by {@link #save}. */
    public static MinecraftServer start(Path worldDir) {
        // Vanilla and Create entries register themselves when their holder classes load.
        Blocks.AIR.getClass();
        BlockEntityType.CHEST.getClass();
        EntityType.PLAYER.getClass();
        Fluids.EMPTY.getClass();
        AllBlockEntityTypes.MOTOR.getClass();
        MinecraftServer server = new MinecraftServer(worldDir);
        try {
            Files.createDirectories(worldDir);
            Path file = worldDir.resolve(LEVEL_FILE);
            if (Files.isRegularFile(file)) {
                server.overworld.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't open the world " + worldDir, e);
        }
        return server;
    }

    /** Writes the overworld to the world folder; start(sameFolder) loads it back. */
    public void save() {
        try {
            NbtIo.writeCompressed(overworld.save(), worldDir.resolve(LEVEL_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't save the world " + worldDir, e);
        }
    }

    /** One game tick of the overworld. */
    public void tick() {
        overworld.tick();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Stand-in: the client's copy of the overworld. */
    public ClientLevel clientLevel() {
        return clientLevel;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }
}
