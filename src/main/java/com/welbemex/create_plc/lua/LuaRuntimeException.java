/*
 * Unchecked Lua runtime error that prefixes 'line N: ' for positive lines and skips stack-trace
 * capture.
 */
package com.welbemex.create_plc.lua;

/** Thrown for Lua runtime errors. */
public class LuaRuntimeException extends RuntimeException {

    public LuaRuntimeException(String message, int line) {
        super(line > 0 ? "line " + line + ": " + message : message);
    }

    @Override public synchronized Throwable fillInStackTrace() { return this; }
}
