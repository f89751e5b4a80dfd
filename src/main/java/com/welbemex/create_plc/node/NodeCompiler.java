package com.welbemex.create_plc.node;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Turns a node graph into a Lua program for the PLC.
 *
 * <ul>
 *   <li><b>Exec wires are spelled out.</b> Everything following a "Then" wire is emitted
 *       inline, so it is a statement that runs exactly when that wire fires.</li>
 *   <li><b>Data wires become expressions.</b> A node's value is rendered as an inline Lua
 *       expression at whichever node uses it, recursively pulling in the expressions
 *       feeding it.</li>
 * </ul>
 *
 * <p>Layout (the {@code __e<id>} functions, {@code __scan_once}, the main loop) is fixed
 * code; the node-specific behaviour lives in each node's {@link com.welbemex.create_plc.node.NodeType}
 * closures, driven through {@link NodeCtx}.</p>
 */
public final class NodeCompiler {

    /** A one-line warning tied to a node. */
    public record Issue(int nodeId, String message) {}

    /** The compiled script plus anything that prevented a faithful build. */
    public record Result(String lua, List<Issue> issues) {}

    private final NodeGraph graph;

    private final StringBuilder body = new StringBuilder();
    private final List<Issue> issues = new ArrayList<>();
    private final Set<String> helpers = new LinkedHashSet<>();
    /** Exec nodes actually reachable from an event. */
    private final Set<Integer> reachable = new HashSet<>();
    /** Currently-being-emitted exec chain (cycle guard). */
    private final Deque<Integer> execPath = new ArrayDeque<>();
    /** Currently-being-rendered expression chain (cycle guard). */
    private final Deque<Integer> exprPath = new ArrayDeque<>();
    /** For Loop nodes currently being emitted, so their loop index is readable inside. */
    private final Set<Integer> activeLoops = new HashSet<>();
    private final Set<String> issueKeys = new HashSet<>();
    private final Set<Integer> triggered = new HashSet<>();
    /** Function-block nodes whose statement has already been emitted this build. */
    private final Set<Integer> emittedBlocks = new HashSet<>();
    /** Delay nodes started somewhere in the graph, in first-use order. */
    private final Set<NodeGraph.Node> delays = new LinkedHashSet<>();
    /** Delay nodes whose fire function {@code body} still needs (a frontier, not recursion). */
    private final Deque<NodeGraph.Node> pendingDelays = new ArrayDeque<>();
    /** Initial state, emitted into {@code __init()} before the behaviour that uses it. */
    private final StringBuilder state = new StringBuilder();
    /** Whether each emitted node gets its title as a Lua comment. */
    private final boolean comments;
    /** Indentation for the layout code emitted at the current point. */
    private int indent;
    private boolean usesNoVariable;
    private boolean usesNoEvent;
    /**
     * Copy-width cap: expressions are inlined, so a value wired into N places is written
     * out N times. Once exceeded, the port's default goes out instead and the designer is
     * told to put the value in a variable.
     */
    private static final int WORK_LIMIT = 100_000;
    private int work;
    private boolean overBudget;

    /** Charges one unit of unrolling work; false once the cap is hit. */
    private boolean spend(final int nodeId) {
        // Each wired input rendered and each exec node followed costs one unit.
        if (++this.work <= WORK_LIMIT) {
            return true;
        }
        // The warning is raised only the first time the cap is passed.
        if (!this.overBudget) {
            this.overBudget = true;
            this.issue(nodeId, "This graph spells out too much Lua (values wired into very many places); use a variable to keep a value instead");
        }
        return false;
    }

    private NodeCompiler(final NodeGraph graph, final boolean comments) {
        this.graph = graph;
        this.comments = comments;
    }

    /** Compiles {@code graph} without node comments; authoring mistakes become {@link Issue}s. */
    public static Result compile(final NodeGraph graph) {
        return compile(graph, false);
    }

    /** Compiles {@code graph}, optionally writing each node's title as a Lua comment. */
    public static Result compile(final NodeGraph graph, final boolean comments) {
        final NodeCompiler c = new NodeCompiler(graph, comments);
        final String lua = c.run();
        // The returned issue list is an unmodifiable copy.
        return new Result(lua, List.copyOf(c.issues));
    }

    /** The Lua identifier a variable compiles to: a prefix keeps it off keywords and globals. */
    public static String luaVarName(final NodeGraph.Variable v) {
        final StringBuilder sb = new StringBuilder("v_");
        for (final char ch : v.name.toCharArray()) {
            // Non-ASCII letters become underscores too. For example, "Größe" becomes `v_Gr__e`.
            sb.append(Character.isLetterOrDigit(ch) && ch < 128 ? ch : '_');
        }
        return sb.toString();
    }

    private String run() {
        final List<NodeGraph.Node> events = new ArrayList<>();
        for (final NodeGraph.Node n : this.graph.nodes) {
            final NodeType t = n.nodeType();
            if (t == null) {
                this.issue(n.id, "Unknown node type \"" + n.type + "\"");
                continue;
            }
            if (t.kind() == NodeType.Kind.EVENT) {
                events.add(n);
            }
        }
        // Sorting by y then x fixes the output order top-to-bottom, then left-to-right. That order
        // decides which On Start events are called first and the order in which scan events are
        // checked within one scan.
        events.sort(Comparator.comparingDouble((final NodeGraph.Node n) -> n.y).thenComparingDouble(n -> n.x));

        // Function blocks go first, in one function run at the start of every scan.
        final List<NodeGraph.Node> blocks = new ArrayList<>();
        for (final NodeGraph.Node n : this.graph.nodes) {
            if (n.nodeType() != null && n.nodeType().isFunctionBlock()) {
                blocks.add(n);
            }
        }
        if (!blocks.isEmpty()) {
            this.line("function __blocks()");
            this.indent++;
            // `emitBlock` skips blocks already emitted. A block that another block reads is
            // emitted earlier by `in()`, so blocks come out ahead of their users.
            blocks.forEach(this::emitBlock);
            this.indent--;
            this.line("end");
        }

        // Each event becomes its own function. "On Start" is called once before the scan
        // loop; the other scan events are checked in every scan.
        final List<NodeGraph.Node> startEvents = new ArrayList<>();
        final List<NodeGraph.Node> scanEvents = new ArrayList<>();
        for (final NodeGraph.Node e : events) {
            this.line("function __e" + e.id + "()");
            this.indent++;
            this.execPath.push(e.id);
            new NodeCtx(e).follow("Then");
            this.execPath.pop();
            this.indent--;
            this.line("end");
            switch (e.type) {
                case "on_start" -> startEvents.add(e);
                // A custom event runs only when a Trigger Event pulls it: leaving it in the
                // scan loop would fire it every scan.
                case "custom_event" -> {
                }
                default -> scanEvents.add(e);
            }
        }

        // Delay bodies become functions once the events have registered them; a body can
        // start further delays, so drain until none are left. Each delay is queued once.
        while (!this.pendingDelays.isEmpty()) {
            final NodeGraph.Node d = this.pendingDelays.poll();
            this.line("function __d" + d.id + "()");
            this.indent++;
            // `execPath` is not seeded with the delay node. A Then chain that leads back to the
            // same delay just emits another start of it, and the once-only queueing keeps the
            // drain loop finite.
            new NodeCtx(d).follow("Then");
            this.indent--;
            this.line("end");
        }

        // This runs only after all events and delay bodies are emitted, so `delays` is complete
        // when it is read here.
        final boolean timers = scanEvents.stream().anyMatch(e -> e.type.equals("on_timer"));
        this.line("function __scan_once()");
        this.indent++;
        // `__scan` is incremented first, so the first scan is number 1.
        this.line("__scan = __scan + 1");
        if (timers || !blocks.isEmpty() || !this.delays.isEmpty()) {
            // `__now` is only assigned when timers, blocks or delays read it. Otherwise it stays
            // nil.
            this.line("__now = plc.world.time()");
        }
        if (!blocks.isEmpty()) {
            this.line("__blocks()");
        }
        for (final NodeGraph.Node e : scanEvents) {
            final NodeCtx c = new NodeCtx(e);
            final String call = "__e" + e.id + "()";
            switch (e.type) {
                case "every_scan" -> this.line(call);
                case "every_n_scans" -> {
                    this.line("local n" + e.id + " = math.floor(" + c.in("Every") + ")");
                    // This fires on scans 1, n+1, 2n+1 and so on. For example, Every = 3.7 gives n
                    // = 3 and scans 1, 4, 7. A result of 0 or below never fires.
                    this.line("if n" + e.id + " > 0 and (__scan - 1) % n" + e.id + " == 0 then " + call + " end");
                }
                case "on_redstone" -> {
                    final String prev = "__s" + e.id;
                    final String now = "s" + e.id;
                    if (c.field().equals("Turns On")) {
                        // This compares the returned value with the previous scan's value. The
                        // previous value starts nil, so nothing fires on the first scan.
                        this.line("local " + now + " = plc.redstone.pulses(" + c.in("Channel") + ")");
                        this.line("if " + prev + " ~= nil and " + now + " ~= " + prev + " then " + call + " end");
                    } else {
                        // Any field other than "Turns On" or "Turns Off" fires on both edges.
                        this.line("local " + now + " = plc.redstone.read(" + c.in("Channel") + ") > 0");
                        String cond = prev + " ~= nil and " + now + " ~= " + prev;
                        if (c.field().equals("Turns Off")) {
                            cond += " and not " + now;
                        }
                        this.line("if " + cond + " then " + call + " end");
                    }
                    // The previous value is stored every scan, whether or not the event fired.
                    this.line(prev + " = " + now);
                }
                case "on_condition" -> {
                    final String prev = "__c" + e.id;
                    final String now = "c" + e.id;
                    this.line("local " + now + " = " + c.in("Condition"));
                    String cond;
                    switch (c.field()) {
                        case "Becomes False" -> {
                            // Starts true, so a condition that is false on the first scan fires.
                            this.state.append(prev).append(" = true\n");
                            cond = now + " ~= " + prev + " and not " + now;
                        }
                        case "Changes" -> cond = prev + " ~= nil and " + now + " ~= " + prev;
                        default -> {
                            this.state.append(prev).append(" = false\n");
                            cond = now + " ~= " + prev + " and " + now;
                        }
                    }
                    this.line("if " + cond + " then " + call + " end");
                    this.line(prev + " = " + now);
                }
                case "on_timer" -> {
                    final String t = c.timerVar("");
                    // "Starts On" is evaluated once, in `__init()`. That call runs before the
                    // body's functions are defined.
                    this.state.append(t).append("_on = ").append(c.in("Starts On")).append('\n');
                    this.state.append(t).append("_count = 0\n");
                    final String d = "d" + e.id;
                    this.line("if " + t + "_on then");
                    this.indent++;
                    // The period is at least 1 so `_next` always moves forward. For example, 0.5
                    // seconds gives 10, and 0.01 gives 1.
                    this.line("local " + d + " = math.max(1, math.floor(" + c.in("Seconds") + " * 20))");
                    // `_next` has no initial value, so the first period is counted from the scan
                    // where the timer is first seen on.
                    this.line("if " + t + "_next == nil then " + t + "_next = __now + " + d + " end");
                    this.line("if __now >= " + t + "_next then");
                    this.indent++;
                    this.line(t + "_count = " + t + "_count + 1");
                    this.line("if " + c.in("Repeat") + " then");
                    this.indent++;
                    // Adding the period to the old deadline keeps the cadence steady. If that
                    // deadline is still not ahead of now after a long gap, it restarts from now so
                    // missed periods don't fire on every scan.
                    this.line(t + "_next = " + t + "_next + " + d);
                    this.line("if " + t + "_next <= __now then " + t + "_next = __now + " + d + " end");
                    this.indent--;
                    this.line("else");
                    this.line("  " + t + "_on = false");
                    this.line("end");
                    // The event runs after `_next` and `_on` are updated, so a body that stops or
                    // restarts this timer isn't overwritten afterwards.
                    this.line(call);
                    this.indent--;
                    this.line("end");
                    this.indent--;
                    this.line("end");
                }
                default -> {
                }
            }
        }
        // Delays count down every scan and call their function when due.
        for (final NodeGraph.Node d : this.delays) {
            final String v = "__d" + d.id;
            this.line("if " + v + "_on then");
            this.line("  if " + v + "_at == nil then " + v + "_at = __now + " + v + "_ticks end");
            this.line("  if __now >= " + v + "_at then");
            this.line("    " + v + "_on = false");
            this.line("    " + v + "()");
            this.line("  end");
            this.line("end");
        }
        this.indent--;
        this.line("end");

        // Warn about exec nodes no event reaches, custom events nothing triggers, and unwired
        // number inputs whose text isn't a number.
        for (final NodeGraph.Node n : this.graph.nodes) {
            final NodeType t = n.nodeType();
            if (t == null) {
                continue;
            }
            if (t.kind() == NodeType.Kind.EXEC && !this.reachable.contains(n.id)) {
                this.issue(n.id, t.title() + " isn't wired to an event, so it never runs");
            }
            if (n.type.equals("custom_event") && !this.triggered.contains(n.id)) {
                this.issue(n.id, "No Trigger runs \"" + n.field + "\", so it never runs");
            }
            for (final PortSpec p : t.inputs()) {
                if (this.graph.portType(n, p) == PortType.NUMBER && this.graph.wireInto(n.id, p.name()) == null) {
                    // The literal is rendered only for its warning, and the result is discarded.
                    // Issue deduplication keeps this from repeating a warning `in()` already
                    // raised.
                    this.literal(n.id, PortType.NUMBER, n.literals.getOrDefault(p.name(), p.def()), p.name());
                }
            }
        }

        // Timer and custom event names must be unique.
        this.checkNames("on_timer", "timers");
        this.checkNames("custom_event", "custom events");

        final StringBuilder out = new StringBuilder();
        out.append("-- Made by the node editor. Saving changes here in the Lua\n");
        out.append("-- editor turns this PLC into a Lua program.\n");
        for (final String h : this.helpers) {
            out.append(NodeCatalog.HELPERS.get(h)).append('\n');
        }
        final Set<String> names = new HashSet<>();
        for (final NodeGraph.Variable v : this.graph.variables) {
            final String name = luaVarName(v);
            // Names are compared after sanitizing, so "Speed 2" and "Speed-2" both become
            // `v_Speed_2` and are reported as duplicates.
            if (!names.add(name)) {
                // Variables have no node, so their warnings use node id 0.
                this.issue(0, "Two variables are both called \"" + v.name + "\"");
            }
            out.append(name).append(" = ").append(this.literal(0, v.type, v.init, "variable " + v.name)).append('\n');
        }
        if (this.usesNoVariable) {
            out.append("__none = 0\n");
        }
        if (this.usesNoEvent) {
            out.append("function __noevent() end\n");
        }
        out.append("__scan = 0\n");
        if (this.state.length() > 0) {
            // `__init()` is defined and called before the body, so kept state exists before any
            // event function is called.
            out.append("function __init()\n").append(this.state).append("end\n__init()\n");
        }
        out.append(this.body);
        // On Start events are called only after every function is defined, and before the scan
        // loop begins.
        for (final NodeGraph.Node e : startEvents) {
            out.append("__e").append(e.id).append("()\n");
        }
        out.append("while true do\n  __scan_once()\nend\n");
        return out.toString();
    }

    /** Emits a Function Block's statement exactly once, however many nodes use it. */
    private void emitBlock(final NodeGraph.Node n) {
        if (!this.emittedBlocks.add(n.id)) {
            return;
        }
        if (this.comments) {
            this.line("-- " + n.nodeType().title());
        }
        // Guard against blocks that use each other in a circle.
        this.exprPath.push(n.id);
        n.nodeType().stmt().emit(new NodeCtx(n));
        this.exprPath.pop();
    }

    /** Warns once per node whose field names another of the same type too. */
    private void checkNames(final String type, final String what) {
        final Set<String> seen = new HashSet<>();
        for (final NodeGraph.Node n : this.graph.nodes) {
            if (n.type.equals(type) && !seen.add(n.field.trim())) {
                this.issue(n.id, "Two " + what + " are both called \"" + n.field.trim() + "\"");
            }
        }
    }

    private void line(final String code) {
        this.body.append("  ".repeat(this.indent)).append(code).append('\n');
    }

    private void issue(final int nodeId, final String message) {
        // The key is node id plus message, so a warning repeated by inlining the same value many
        // times is listed once.
        if (this.issueKeys.add(nodeId + ":" + message)) {
            this.issues.add(new Issue(nodeId, message));
        }
    }

    /** Renders a text value as a Lua literal of the wanted type, recording bad numbers. */
    private String literal(final int nodeId, final PortType type, final String text, final String what) {
        final String s = text == null ? "" : text.trim();
        switch (type) {
            case BOOL -> {
                // Any text other than "true" in any letter case gives false, without a warning.
                return s.equalsIgnoreCase("true") ? "true" : "false";
            }
            case TEXT -> {
                // Text literals keep their surrounding whitespace. Only the other types are
                // trimmed.
                return quote(text == null ? "" : text);
            }
            default -> {
                if (s.isEmpty()) {
                    // A blank number input becomes 0 without a warning.
                    return "0";
                }
                try {
                    final double d = Double.parseDouble(s);
                    // Infinity and NaN are not numerals Lua can read back.
                    if (Double.isNaN(d) || Double.isInfinite(d)) {
                        throw new NumberFormatException();
                    }
                    // Whole values under 1e15 print without a fraction, for example "3.0" gives 3
                    // and "2.5" stays 2.5. Larger values keep Java's form, such as 1.0E20, which
                    // Lua also reads.
                    return d == Math.floor(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
                } catch (final NumberFormatException ex) {
                    this.issue(nodeId, "\"" + s + "\" isn't a number (" + what + ")");
                    return "0";
                }
            }
        }
    }

    /** Guesses a literal's type from its text, for inputs that accept anything. */
    public static PortType guessType(final String text) {
        final String s = text == null ? "" : text.trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            return PortType.BOOL;
        }
        try {
            // "NaN", "Infinity" and blank text all fall through to TEXT.
            final double d = Double.parseDouble(s);
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                return PortType.NUMBER;
            }
        } catch (final NumberFormatException ignored) {
        }
        return PortType.TEXT;
    }

    private static String quote(final String s) {
        final StringBuilder sb = new StringBuilder("\"");
        for (final char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * The in-progress build for one node: the handle a node's {@link NodeType} closures
     * receive.
     */
    public final class NodeCtx {

        private final NodeGraph.Node node;
        private final NodeType type;

        NodeCtx(final NodeGraph.Node node) {
            this.node = node;
            this.type = node.nodeType();
        }

        /**
         * Lua for an input port: the wired node's expression when something is wired (cast to
         * text if the consumer is a string slot and the producer isn't one), otherwise the
         * node's literal or the port's default.
         *
         * <p>On an {@code ANY} port the literal's type is taken from another wired {@code ANY}
         * input of the node, or guessed from its own text.</p>
         */
        public String in(final String port) {
            final PortSpec spec = this.type.port(port, true);
            if (spec == null) {
                // The node type doesn't declare this input.
                return "nil";
            }
            final PortType want = NodeCompiler.this.graph.portType(this.node, spec);
            final NodeGraph.Wire w = NodeCompiler.this.graph.wireInto(this.node.id, port);
            if (w == null) {
                final String text = this.node.literals.getOrDefault(port, spec.def());
                return NodeCompiler.this.literal(this.node.id, want == PortType.ANY ? this.anyLiteralType(port, text) : want, text, port);
            }
            // Past the work limit, fall back to the port's default.
            if (!NodeCompiler.this.spend(this.node.id)) {
                return NodeCompiler.this.literal(this.node.id, want, spec.def(), port);
            }
            final NodeGraph.Node src = NodeCompiler.this.graph.node(w.fromNode());
            final NodeType srcType = src == null ? null : src.nodeType();
            final PortSpec srcPort = srcType == null ? null : srcType.port(w.fromPort(), false);
            if (srcPort == null || srcType.expr() == null) {
                // Wired to nothing that has a value: fall back to a safe constant.
                NodeCompiler.this.issue(this.node.id, port + " is wired to something that has no value");
                return NodeCompiler.this.literal(this.node.id, want, spec.def(), port);
            }
            // A source that is already being rendered higher up the chain would recurse forever,
            // so its default is used instead.
            if (NodeCompiler.this.exprPath.contains(src.id)) {
                NodeCompiler.this.issue(src.id, "These values are wired in a circle");
                return NodeCompiler.this.literal(this.node.id, want, spec.def(), port);
            }
            // An exec node's output only exists while that node's Body is being emitted.
            if (srcType.kind() == NodeType.Kind.EXEC && !NodeCompiler.this.activeLoops.contains(src.id)) {
                NodeCompiler.this.issue(this.node.id, port + " uses " + srcType.title() + "'s " + w.fromPort() + ", which only exists inside that node's Body");
                return NodeCompiler.this.literal(this.node.id, want, spec.def(), port);
            }
            if (srcType.isFunctionBlock()) {
                NodeCompiler.this.emitBlock(src);
            }
            NodeCompiler.this.exprPath.push(src.id);
            String expr = srcType.expr().emit(new NodeCtx(src), w.fromPort());
            NodeCompiler.this.exprPath.pop();
            final PortType have = NodeCompiler.this.graph.portType(src, srcPort);
            // Only a non-text producer feeding a text slot is wrapped. Text-to-text passes through
            // unchanged.
            if (want == PortType.TEXT && have != PortType.TEXT) {
                expr = "tostring(" + expr + ")";
            }
            return expr;
        }

        /** What a {@code ANY} port's literal means, taken from the wired operands around it. */
        private PortType anyLiteralType(final String port, final String text) {
            for (final PortSpec other : this.type.inputs()) {
                if (other.type() != PortType.ANY || other.name().equals(port)) {
                    continue;
                }
                final NodeGraph.Wire ow = NodeCompiler.this.graph.wireInto(this.node.id, other.name());
                final NodeGraph.Node src = ow == null ? null : NodeCompiler.this.graph.node(ow.fromNode());
                final PortSpec sp = src == null || src.nodeType() == null ? null : src.nodeType().port(ow.fromPort(), false);
                if (sp != null) {
                    return NodeCompiler.this.graph.portType(src, sp);
                }
            }
            return NodeCompiler.guessType(text);
        }

        /**
         * Starts this node's delayed call unless it is already counting. When due, the
         * {@code __d<id>} function runs the Then wire.
         */
        public void startDelay(final String seconds) {
            final String v = "__d" + this.node.id;
            // `delays.add` succeeds only once per node, so each delay gets one queue entry and one
            // initial `_on = false`, however many chains start it.
            if (NodeCompiler.this.delays.add(this.node)) {
                // Drained after the events: a delay's body may itself wait.
                NodeCompiler.this.pendingDelays.add(this.node);
                NodeCompiler.this.state.append(v).append("_on = false\n");
            }
            // Only start it if it isn't already counting: a second arrival doesn't push a
            // running delay back.
            this.line("if not " + v + "_on then");
            this.line("  " + v + "_on = true");
            // The result is clamped at 0, for example 1.5 seconds gives 30 and -2 gives 0. A delay
            // started during a scan with 0 ticks fires later in that same scan, because delays are
            // checked after the events.
            this.line("  " + v + "_ticks = math.max(0, " + seconds + " * 20)");
            // `__now` is still nil when a delay is started from an On Start event, before the
            // first scan, so `and` leaves `_at` nil. The scan loop then sets `_at` on its first
            // check.
            this.line("  " + v + "_at = __now and __now + " + v + "_ticks");
            this.line("end");
        }

        /** A Bool input normalized to a Lua boolean. */
        public String boolIn(final String port) {
            // Only a Lua `true` compares equal to true, so numbers, strings and nil all become
            // false. For example, 1 becomes false.
            return "(" + this.in(port) + " == true)";
        }

        /**
         * A variable name belonging to this node, keyed to the node and the given name so two
         * blocks never collide.
         */
        public String blockVar(final String name) {
            // For example, "Max Count" on node 7 becomes `__b7_maxcount`. Names that differ only
            // in case or punctuation share one variable.
            return "__b" + this.node.id + "_" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        }

        /**
         * Declares a value kept across scans. {@code initial} is assigned in {@code __init()}
         * when the program starts. Returns the variable's name.
         */
        public String keep(final String name, final String initial) {
            final String var = this.blockVar(name);
            NodeCompiler.this.state.append(var).append(" = ").append(initial).append('\n');
            return var;
        }

        /** A node-qualified local name. */
        public String local(final String name) {
            // For example, "n" on node 12 gives `n12`.
            return name + this.node.id;
        }

        /** Whether anything is wired out of an exec port. */
        public boolean isWired(final String execOut) {
            return !NodeCompiler.this.graph.wiresFrom(this.node.id, execOut).isEmpty();
        }

        /** Emits everything following an exec output: the spelled-out chain. */
        public void follow(final String execOut) {
            for (final NodeGraph.Wire w : NodeCompiler.this.graph.wiresFrom(this.node.id, execOut)) {
                final NodeGraph.Node next = NodeCompiler.this.graph.node(w.toNode());
                final NodeType t = next == null ? null : next.nodeType();
                if (t == null || t.stmt() == null) {
                    // Target vanished or isn't executable: skip it.
                    continue;
                }
                // Once the cap is hit, the rest of this exec output's wires are dropped as well.
                if (!NodeCompiler.this.spend(next.id)) {
                    // Past the work limit: stop.
                    return;
                }
                // A node already on the current chain is skipped with a warning, and its other
                // wires are still followed.
                if (NodeCompiler.this.execPath.contains(next.id)) {
                    NodeCompiler.this.issue(next.id, "The exec wires go round in a circle here; use a For Loop or an event instead");
                    continue;
                }
                // Only nodes actually emitted count as reachable, so nodes skipped at a circle or
                // past the cap are reported as never running.
                NodeCompiler.this.reachable.add(next.id);
                NodeCompiler.this.execPath.push(next.id);
                if (NodeCompiler.this.comments) {
                    this.line("-- " + t.title());
                }
                t.stmt().emit(new NodeCtx(next));
                NodeCompiler.this.execPath.pop();
            }
        }

        /** Emits one line at the current indentation. */
        public void line(final String code) {
            NodeCompiler.this.line(code);
        }

        public void indent() {
            NodeCompiler.this.indent++;
        }

        public void dedent() {
            NodeCompiler.this.indent--;
        }

        /** This node's field value (timer name, redstone edge, ...). */
        public String field() {
            return this.node.field;
        }

        /** Pulls in a helper function by name (deduplicated) and returns that name. */
        public String helper(final String name) {
            NodeCompiler.this.helpers.add(name);
            return name;
        }

        public String loopVar() {
            return "i" + this.node.id;
        }

        /** Marks this For Loop's index variable live for the Body chain being emitted. */
        public void enterLoop() {
            NodeCompiler.this.activeLoops.add(this.node.id);
        }

        /** Retires the For Loop's index once its Body is out, so a later reference is caught. */
        public void exitLoop() {
            NodeCompiler.this.activeLoops.remove(this.node.id);
        }

        /** The Lua identifier of this variable node's variable, or a placeholder plus a warning. */
        public String varName() {
            final NodeGraph.Variable v = NodeCompiler.this.graph.variableOf(this.node);
            if (v == null) {
                NodeCompiler.this.issue(this.node.id, "Pick a variable for this node");
                NodeCompiler.this.usesNoVariable = true;
                return "__none";
            }
            return NodeCompiler.luaVarName(v);
        }

        /** The Lua identifier of this node's own timer, with an optional suffix. */
        public String timerVar(final String suffix) {
            return "__t" + this.node.id + (suffix.isEmpty() ? "" : "_" + suffix);
        }

        public String refTimer() {
            final NodeGraph.Node target = NodeCompiler.this.graph.refTarget(this.node);
            if (target == null) {
                NodeCompiler.this.issue(this.node.id, "Pick an On Timer for this node");
                // This has no placeholder name, so callers get null when no timer is picked.
                return null;
            }
            return "__t" + target.id;
        }

        public String refEvent() {
            final NodeGraph.Node target = NodeCompiler.this.graph.refTarget(this.node);
            if (target == null) {
                NodeCompiler.this.issue(this.node.id, "Pick a Custom Event for this node");
                NodeCompiler.this.usesNoEvent = true;
                return "__noevent";
            }
            // Only custom events named by a Trigger are marked, which drives the "never runs"
            // warning.
            NodeCompiler.this.triggered.add(target.id);
            return "__e" + target.id;
        }

        /** Warns when this node's variable isn't a number variable. */
        public void requireNumberVar() {
            final NodeGraph.Variable v = NodeCompiler.this.graph.variableOf(this.node);
            if (v != null && v.type != PortType.NUMBER) {
                NodeCompiler.this.issue(this.node.id, "\"" + v.name + "\" isn't a number variable");
            }
        }
    }
}
