/*
 * Stores programs as compressed NBT files, named by a random UUID, under the world's
 * data/create_plc/programs folder, and keeps up to 32 recently used ones in memory. save writes a
 * temp file, moves it into place, and caches the program only on success; load checks the cache
 * before reading the file. Each file holds either a node graph or Lua text.
 */
package com.welbemex.create_plc.storage;

import com.welbemex.create_plc.block.entity.LongText;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/** Reads/writes USB-stick programs under the world's data folder. */
public final class ProgramStore {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ProgramStore() {}

    /**
     * When nodes is true the graph carries the program; otherwise lua does.
     */
    public record Program(boolean nodes, String lua, @Nullable CompoundTag graph) {}

    /**
     * The true flag makes the map access-ordered, so each get moves an entry to the end and the
     * eldest is the least recently used. The wrapper synchronizes each single call.
     */
    private static final Map<Path, Program> CACHE = Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Path, Program> eldest) {
            // Putting a 33rd entry evicts the least recently used one.
            return size() > 32;
        }
    });

    private static Path file(MinecraftServer server, UUID id) {
        return server.getWorldPath(LevelResource.ROOT)
                .resolve("data").resolve("create_plc").resolve("programs").resolve(id + ".dat");
    }

    @Nullable
    public static UUID save(MinecraftServer server, Program program) {
        // A fresh ID per call means each save creates a new file rather than overwriting an older
        // program.
        UUID id = UUID.randomUUID();
        Path path = file(server, id);
        CompoundTag tag = new CompoundTag();
        tag.putInt("Version", 1);
        tag.putBoolean("Nodes", program.nodes());
        if (program.nodes() && program.graph() != null) tag.put("Graph", program.graph());
        else LongText.put(tag, "Lua", program.lua());
        try {
            Files.createDirectories(path.getParent());
            // The temp file sits in the same folder, so the atomic move is a rename and a reader
            // never sees a half-written .dat file.
            Path tmp = path.resolveSibling(id + ".tmp");
            NbtIo.writeCompressed(tag, tmp);
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex) {
            LOGGER.error("Couldn't save a USB stick program to {}", path, ex);
            return null;
        }
        // Only cached after the file is written, so a failed save leaves no entry. The entry takes
        // the stored form, so a nodes program without a graph is cached as Lua too.
        CACHE.put(path, program.nodes() && program.graph() == null ? new Program(false, program.lua(), null) : program);
        return id;
    }

    @Nullable
    public static Program load(MinecraftServer server, UUID id) {
        Path path = file(server, id);
        Program cached = CACHE.get(path);
        if (cached != null) return cached;
        // A missing file is not cached, so a later lookup checks the disk again.
        if (!Files.isRegularFile(path)) return null;
        try {
            CompoundTag tag = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
            // A file with Nodes set but no Graph is read back as Lua, matching how save stores it.
            Program program = tag.getBoolean("Nodes") && tag.contains("Graph")
                    ? new Program(true, "", tag.getCompound("Graph"))
                    : new Program(false, LongText.get(tag, "Lua"), null);
            CACHE.put(path, program);
            return program;
        } catch (IOException | RuntimeException ex) {
            LOGGER.error("Couldn't read the USB stick program {}", path, ex);
            return null;
        }
    }
}
