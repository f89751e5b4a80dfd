package com.welbemex.create_plc.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Stores text that may be too long for a single NBT string. Text is stored as a single string when short
 * and as a list of chunks when long; {@link #get} reassembles either form transparently.
 */
public final class LongText {
    // Maximum number of characters per stored string chunk.
    public static final int CHUNK = 16000;

    private LongText() {}

    /**
     * Empty input gives an empty list. Example: 40000 chars give chunks of 16000, 16000 and 8000.
     */
    public static List<String> split(String value) {
        List<String> parts = new ArrayList<>();
        int i = 0;
        while (i < value.length()) {
            int end = Math.min(value.length(), i + CHUNK);
            // Never split a surrogate pair across chunks.
            if (end < value.length() && Character.isHighSurrogate(value.charAt(end - 1))) {
                end--;
            }
            parts.add(value.substring(i, end));
            i = end;
        }
        return parts;
    }

    public static void put(CompoundTag tag, String key, String value) {
        // Short values stay a plain string, which get reads back with getString.
        if (value.length() <= CHUNK) {
            tag.putString(key, value);
            return;
        }
        ListTag list = new ListTag();
        for (String part : split(value)) {
            list.add(StringTag.valueOf(part));
        }
        tag.put(key, list);
    }

    public static String get(CompoundTag tag, String key) {
        // A list tag means the chunked form; chunks are joined in stored order.
        if (tag.contains(key, Tag.TAG_LIST)) {
            ListTag list = tag.getList(key, Tag.TAG_STRING);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.getString(i));
            }
            return sb.toString();
        }
        return tag.getString(key);
    }
}
