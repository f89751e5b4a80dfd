package com.welbemex.create_plc.lua;

import java.util.List;

/**
 * A Lua-callable native function, typically implemented as a Java lambda.
 */
@FunctionalInterface
public interface LuaFunction {
    /**
     * Invoke the function.
     *
     * @param vm   the interpreter VM
     * @param args Lua arguments
     * @return the Lua return value, or {@code null}
     */
    Object call(LuaVM vm, List<Object> args);
}
