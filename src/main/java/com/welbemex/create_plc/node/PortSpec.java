/*
 * Builds typed graph ports through factories: inputs get a default literal, either supplied or
 * derived from the port type, while outputs carry an empty default.
 */
package com.welbemex.create_plc.node;

/**
 * A typed port on a graph node. Input ports carry a default literal value.
 */
public record PortSpec(String name, PortType type, boolean input, String def) {

    public static PortSpec in(String name, PortType type) {
        return new PortSpec(name, type, true, defaultFor(type));
    }

    public static PortSpec in(String name, PortType type, String def) {
        return new PortSpec(name, type, true, def);
    }

    public static PortSpec out(String name, PortType type) {
        return new PortSpec(name, type, false, "");
    }

    /**
     * BOOL starts as "false" and NUMBER, VARIABLE and ANY as "0"; every other type, here EXEC and
     * TEXT, gets an empty default.
     */
    private static String defaultFor(PortType type) {
        return switch (type) {
            case BOOL -> "false";
            case NUMBER, VARIABLE, ANY -> "0";
            default -> "";
        };
    }
}
