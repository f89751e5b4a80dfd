package com.welbemex.create_plc.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One program's visual graph: nodes with positions, typed-port wires,
 * per-port literal values, and the graph's named variables. Wiring rules are
 * enforced here: {@link #connect} rejects mismatched or self wiring, and
 * {@link #pruneWires} drops wires that no longer fit.
 */
public final class NodeGraph {

    /**
     * Only load enforces these caps; addNode and addVariable add past them without checking.
     */
    public static final int MAX_NODES = 5000;
    public static final int MAX_VARIABLES = 256;

    public static final class Node {
        public int id;
        public String type;
        public float x, y;
        /** Choice selection, name or referenced id for nodes with a field; "" otherwise. */
        public String field = "";
        /** Literal text for input ports. */
        public final Map<String, String> literals = new HashMap<>();

        public Node(int id, String type, float x, float y) {
            this.id = id;
            this.type = type;
            this.x = x;
            this.y = y;
        }

        public NodeType nodeType() {
            return NodeCatalog.get(type);
        }

        /**
         * The literals map is copied entry by entry, so editing a copy's literals leaves this node
         * unchanged.
         */
        Node copy() {
            Node n = new Node(id, type, x, y);
            n.field = field;
            n.literals.putAll(literals);
            return n;
        }
    }

    /** An output connected to an input. */
    public record Wire(int fromNode, String fromPort, int toNode, String toPort) {}

    /** A graph-local named variable. */
    public static final class Variable {
        public int id;
        public String name;
        public PortType type;
        public String init;

        public Variable(int id, String name, PortType type, String init) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.init = init;
        }

        Variable copy() {
            return new Variable(id, name, type, init);
        }
    }

    public final List<Node> nodes = new ArrayList<>();
    public final List<Wire> wires = new ArrayList<>();
    public final List<Variable> variables = new ArrayList<>();
    /**
     * Nodes and variables draw ids from this one counter, so a node field holding a number
     * resolves the same way whether it names a node or a variable.
     */
    public int nextId = 1;

    public NodeGraph copy() {
        NodeGraph g = new NodeGraph();
        for (Node n : nodes) g.nodes.add(n.copy());
        // Wires are immutable records, so both graphs can share the same instances.
        g.wires.addAll(wires);
        for (Variable v : variables) g.variables.add(v.copy());
        g.nextId = nextId;
        return g;
    }

    public boolean isEmpty() {
        return nodes.isEmpty() && variables.isEmpty();
    }

    // === Nodes =============================================================

    public Node addNode(String type, float x, float y) {
        // An unknown type still yields a node, with an empty field and no literals.
        Node n = new Node(nextId++, type, x, y);
        NodeType t = n.nodeType();
        if (t != null) {
            if (t.field() == NodeType.Field.CHOICE) {
                // A CHOICE or NAME type must list at least one choice, or this throws.
                n.field = t.choices().get(0);
            } else if (t.field() == NodeType.Field.NAME) {
                // One fresh name per node: the first choice plus the lowest free number.
                int i = 1;
                while (nameTaken(t.choices().get(0) + " " + i)) i++;
                n.field = t.choices().get(0) + " " + i;
            }
            for (PortSpec p : t.ports()) {
                // Exec inputs get no literal; every other input starts at its port default.
                if (p.input() && p.type().hasLiteral()) n.literals.put(p.name(), p.def());
            }
        }
        nodes.add(n);
        return n;
    }

    public Node node(int id) {
        for (Node n : nodes) if (n.id == id) return n;
        return null;
    }

    private boolean nameTaken(String name) {
        for (Node n : nodes) {
            NodeType t = n.nodeType();
            if (t != null && t.field() == NodeType.Field.NAME && n.field.equals(name)) return true;
        }
        return false;
    }

    /** The node this node's field points at, or null. */
    public Node refTarget(Node n) {
        NodeType t = n.nodeType();
        if (t == null || t.refersTo() == null) return null;
        try {
            // The field holds a decimal node id; empty or non-numeric text, a missing node, or a
            // node of another type all give null.
            Node target = node(Integer.parseInt(n.field));
            return target != null && target.type.equals(t.refersTo()) ? target : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Variable variable(int id) {
        for (Variable v : variables) if (v.id == id) return v;
        return null;
    }

    /** A node's bound variable, or null if unbound/unknown. */
    public Variable variableOf(Node n) {
        try {
            // An empty or non-numeric field reads as unbound.
            return variable(Integer.parseInt(n.field));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Variable addVariable(String name, PortType type) {
        Variable v = new Variable(nextId++, name, type,
                type == PortType.BOOL ? "false" : type == PortType.TEXT ? "" : "0");
        variables.add(v);
        return v;
    }

    /** Removing a node takes its wires with it. */
    public void removeNode(int id) {
        // Other nodes whose field holds this id keep it; refTarget and variableOf then return null
        // for them.
        nodes.removeIf(n -> n.id == id);
        wires.removeIf(w -> w.fromNode() == id || w.toNode() == id);
    }

    // === Wires =============================================================

    public Wire wireInto(int node, String port) {
        // Returns the first match; connect keeps at most one wire on a data input, but exec inputs
        // can have several.
        for (Wire w : wires) if (w.toNode() == node && w.toPort().equals(port)) return w;
        return null;
    }

    public List<Wire> wiresFrom(int node, String port) {
        List<Wire> out = new ArrayList<>();
        for (Wire w : wires) if (w.fromNode() == node && w.fromPort().equals(port)) out.add(w);
        return out;
    }

    /** A port's effective type: VARIABLE ports take the bound variable's type, NUMBER when unbound. */
    public PortType portType(Node n, PortSpec p) {
        if (p.type() != PortType.VARIABLE) return p.type();
        Variable v = variableOf(n);
        return v != null ? v.type : PortType.NUMBER;
    }

    /** @return whether the wire was added. Rejects unknown nodes or ports, self wiring and type mismatch. */
    public boolean connect(int fromNode, String fromPort, int toNode, String toPort) {
        Node a = node(fromNode), b = node(toNode);
        // All checks run before any wire is removed, so a rejected call leaves the existing wiring
        // untouched.
        if (a == null || b == null || a == b || a.nodeType() == null || b.nodeType() == null) return false;
        PortSpec out = a.nodeType().port(fromPort, false);
        PortSpec in = b.nodeType().port(toPort, true);
        // Compatibility uses effective types, so a VARIABLE port is checked as its bound
        // variable's type.
        if (out == null || in == null || !portType(b, in).accepts(portType(a, out))) return false;
        // Exec inputs may take many incoming wires, and data outputs may fan out to many inputs.
        if (in.type() != PortType.EXEC) {
            wires.removeIf(w -> w.toNode() == toNode && w.toPort().equals(toPort)); // data input: one source
        }
        if (out.type() == PortType.EXEC) {
            wires.removeIf(w -> w.fromNode() == fromNode && w.fromPort().equals(fromPort)); // one next step
        }
        wires.add(new Wire(fromNode, fromPort, toNode, toPort));
        return true;
    }

    /** Drops wires whose nodes or ports no longer exist or whose type no longer matches. */
    public void pruneWires() {
        // Call this after a node's variable binding or a variable's type changes, since effective
        // port types shift with it.
        wires.removeIf(w -> {
            Node a = node(w.fromNode()), b = node(w.toNode());
            if (a == null || b == null || a.nodeType() == null || b.nodeType() == null) return true;
            PortSpec out = a.nodeType().port(w.fromPort(), false);
            PortSpec in = b.nodeType().port(w.toPort(), true);
            return out == null || in == null || !portType(b, in).accepts(portType(a, out));
        });
    }

    /** A fresh graph's starter: on start -> print a message, plus an every-scan event. */
    public static NodeGraph starter() {
        NodeGraph g = new NodeGraph();
        // Ids come from a fresh counter: start is 1, print 2, every_scan 3.
        Node start = g.addNode("on_start", 0, 0);
        Node print = g.addNode("print", 120, 0);
        print.literals.put("Text", "Program started");
        // The result is ignored; if the catalog lacks these ports, the starter simply has no wire.
        g.connect(start.id, "Then", print.id, "In");
        g.addNode("every_scan", 0, 70);
        return g;
    }
}
