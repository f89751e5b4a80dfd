package com.welbemex.create_plc.lua;

/** Unwinds a function body on {@code return}, carrying the returned value. */
final class ReturnSignal extends RuntimeException {
    final Object value;

    ReturnSignal(Object value) {
        super(null, null, false, false);
        this.value = value;
    }
}
