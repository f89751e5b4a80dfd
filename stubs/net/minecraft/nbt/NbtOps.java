// Host stand-in for Minecraft's NbtOps: written from the mod's callers, not the real game.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Codecs encode to and decode from NBT tags through this. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    /**
     * This stub always builds a ListTag, which throws on mixed element types. The game's NbtOps
     * turns int, long and byte elements into array tags and wraps mixed elements in compounds.
     */
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    public Tag createIntList(IntStream values) {
        return new IntArrayTag(values.toArray());
    }

    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l.stream());
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a) return DataResult.success(Arrays.stream(a.getAsLongArray()).mapToObj(LongTag::valueOf));
        return DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()));
        // Only lists of int tags pass here; the game's ops accept any numeric elements and convert
        // each to an int.
        if (input instanceof ListTag l && l.stream().allMatch(t -> t.getId() == Tag.TAG_INT)) {
            return DataResult.success(l.stream().mapToInt(t -> ((NumericTag) t).getAsInt()));
        }
        return DataResult.error(() -> "Not an int array: " + input);
    }

    public DataResult<Map<String, Tag>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : c.getAllKeys()) map.put(key, c.get(key));
        return DataResult.success(map);
    }
}
