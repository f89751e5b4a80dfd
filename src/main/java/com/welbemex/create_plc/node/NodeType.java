package com.welbemex.create_plc.node;

import java.util.List;

/**
 * A node catalog entry: its ports, field and emitters.
 *
 * <p>Two compile shapes:
 * {@link Expr} — pure value node, emit an expression for one of its outputs.
 * {@link Stmt} — statement node, emitted through a {@link NodeCompiler.NodeCtx}.
 */
public record NodeType(String id, String title, String group, Kind kind, List<PortSpec> ports,
                       List<String> choices, Field field, String description,
                       Expr expr, Stmt stmt) {

    /**
     * EVENT starts a flow, EXEC is a step along exec wires, PURE only yields values.
     */
    public enum Kind { EVENT, EXEC, PURE }

    public enum Field { NONE, CHOICE, VARIABLE, NAME, TIMER, CUSTOM_EVENT }

    @FunctionalInterface
    public interface Expr {
        String emit(NodeCompiler.NodeCtx ctx, String outPort);
    }

    @FunctionalInterface
    public interface Stmt {
        void emit(NodeCompiler.NodeCtx ctx);
    }

    public PortSpec port(String name, boolean input) {
        // Ports match on both name and direction, so an input and an output may share a name.
        for (PortSpec p : ports) if (p.input() == input && p.name().equals(name)) return p;
        return null;
    }

    public List<PortSpec> inputs() {
        return ports.stream().filter(PortSpec::input).toList();
    }

    public List<PortSpec> outputs() {
        return ports.stream().filter(p -> !p.input()).toList();
    }

    /** PURE nodes with a statement body are function blocks. */
    public boolean isFunctionBlock() {
        // A PURE node is otherwise compiled through expr alone.
        return kind == Kind.PURE && stmt != null;
    }

    public boolean hasField() {
        return field != Field.NONE;
    }

    public boolean usesVariable() {
        return field == Field.VARIABLE;
    }

    /** The node type id this node's field points at, or null. */
    public String refersTo() {
        // A TIMER or CUSTOM_EVENT field stores the id of a node of this type; refTarget rejects
        // ids pointing at any other type.
        return switch (field) {
            case TIMER -> "on_timer";
            case CUSTOM_EVENT -> "custom_event";
            default -> null;
        };
    }
}
