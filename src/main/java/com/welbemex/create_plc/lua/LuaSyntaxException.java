package com.welbemex.create_plc.lua;

/** Thrown for lexer and parser errors (bad characters, unterminated strings, malformed numbers,
 * unexpected tokens). */
public class LuaSyntaxException extends RuntimeException {

    /**
     * A line of 0 or below drops the "line N:" prefix from the message.
     */
    public LuaSyntaxException(String message, int line) {
        super(line > 0 ? "line " + line + ": " + message : message);
    }

    /** Skips capturing the Java stack trace. */
    @Override public synchronized Throwable fillInStackTrace() { return this; }
}
