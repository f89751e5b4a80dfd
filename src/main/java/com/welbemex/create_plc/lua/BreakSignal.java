package com.welbemex.create_plc.lua;

/** Unwinds the innermost loop on {@code break}; one shared instance without a stack trace. */
final class BreakSignal extends RuntimeException {
    static final BreakSignal INSTANCE = new BreakSignal();

    private BreakSignal() {
        super(null, null, false, false);
    }
}
