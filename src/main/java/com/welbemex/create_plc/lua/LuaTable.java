package com.welbemex.create_plc.lua;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Lua {@code table} value: an insertion-ordered map. {@link #length} counts the array
 * part stored under the {@link Double} keys 1, 2, 3, …
 */
public final class LuaTable {

    private final Map<Object, Object> map = new LinkedHashMap<>();

    public Object get(Object key) {
        return map.get(key);
    }

    public void set(Object key, Object value) {
        // Storing nil deletes the key, as in Lua, so the map never holds null values and size()
        // counts only set keys.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    /** The {@code #} border: the largest n such that keys 1..n are all present. */
    public int length() {
        int n = 0;
        // Only Double keys count, so an Integer 1 does not match 1.0. Keys 1.0, 2.0 and 4.0 give
        // length 2.
        while (map.containsKey((double) (n + 1))) {
            n++;
        }
        return n;
    }

    public List<Object[]> entries() {
        List<Object[]> entries = new ArrayList<>(map.size());
        map.forEach((key, value) -> entries.add(new Object[] {key, value}));
        return entries;
    }

    public int size() {
        return map.size();
    }

    @Override
    public String toString() {
        return "table: 0x" + Integer.toHexString(System.identityHashCode(this));
    }
}
