package com.welbemex.create_plc.lua;

import java.util.HashMap;
import java.util.Map;

/** One Lua scope: its own bindings plus the scope it is nested in (null for the globals). */
final class Environment {
    private final Environment parent;
    // Declared means present: a key mapped to null is a local holding nil.
    private final Map<String, Object> values = new HashMap<>();

    Environment(Environment parent) {
        this.parent = parent;
    }

    /** Binds the name in this scope, replacing an earlier binding here. */
    void declare(String name, Object value) {
        values.put(name, value);
    }

    /** Sets the name in the nearest scope that declared it; false when none did. */
    boolean assign(String name, Object value) {
        for (Environment e = this; e != null; e = e.parent) {
            if (e.values.containsKey(name)) {
                e.values.put(name, value);
                return true;
            }
        }
        return false;
    }

    /** The value of the nearest binding, or nil (null) when nobody declared the name. */
    Object get(String name) {
        for (Environment e = this; e != null; e = e.parent) {
            if (e.values.containsKey(name)) return e.values.get(name);
        }
        return null;
    }
}
