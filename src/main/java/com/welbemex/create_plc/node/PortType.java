package com.welbemex.create_plc.node;

/**
 * Wire types for the visual graph. {@link #VARIABLE} resolves to the bound
 * variable's type at the endpoints; {@link #ANY} accepts any data type.
 */
public enum PortType {
    EXEC(0xFFEBEBEB),
    BOOL(0xFFDC5A5A),
    NUMBER(0xFF5AC882),
    TEXT(0xFFE6B450),
    VARIABLE(0xFFAAAAAA),
    ANY(0xFFC8C8C8);

    private final int color;

    PortType(int color) {
        this.color = color;
    }

    /**
     * Returned exactly as declared on the constant.
     */
    public int color() {
        return color;
    }

    public String displayName() {
        return switch (this) {
            case EXEC -> "Exec";
            case BOOL -> "Bool";
            case NUMBER -> "Number";
            case TEXT -> "Text";
            case VARIABLE -> "Variable";
            case ANY -> "Any";
        };
    }

    /** Whether an input port of this type holds a literal value (exec ports do not). */
    public boolean hasLiteral() {
        return this != EXEC;
    }

    /** The wire-compatibility rule: EXEC only with EXEC; otherwise equal types, or TEXT / ANY take any data. */
    public boolean accepts(PortType from) {
        // EXEC connects only to EXEC, in either direction.
        if (this == EXEC || from == EXEC) return this == from;
        // Example: a TEXT input accepts a NUMBER output, but a NUMBER input rejects a BOOL or ANY
        // output.
        return this == from || this == TEXT || this == ANY;
    }

    /**
     * Matching is on the exact constant name, case-sensitive; an unknown or empty name gives the
     * fallback.
     */
    public static PortType byName(String name, PortType fallback) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
