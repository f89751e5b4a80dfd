/*
 * Builds the catalogue of node types for a visual PLC editor. Each entry pairs ports, a group,
 * field options and help text with lambdas that turn a placed node into Lua source. The static
 * blocks run in textual order and fill one insertion-ordered map, so the order of the add calls
 * here is the order all() returns. Pure nodes supply an expression lambda, called per output port,
 * and most exec nodes supply a statement lambda that writes lines and then follows their exec
 * outputs. Function blocks supply both, so their state survives between PLC ticks, and small
 * helpers fill in the constructor arguments that repeat.
 */
package com.welbemex.create_plc.node;

import com.welbemex.create_plc.node.NodeType.Expr;
import com.welbemex.create_plc.node.NodeType.Field;
import com.welbemex.create_plc.node.NodeType.Kind;
import com.welbemex.create_plc.node.NodeType.Stmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Every node type the editor offers, in the order they are added.
 */
public final class NodeCatalog {

    /**
     * Group names passed as the third NodeType argument; every node given the same string lands in
     * the same group.
     */
    public static final String EVENTS = "Events", FLOW = "Flow", VARIABLES = "Variables",
            OUTPUTS = "Outputs", INPUTS = "Inputs", MATH = "Math", LOGIC = "Logic",
            FUNCTION_BLOCKS = "Function Blocks", TEXT_GROUP = "Text";

    /**
     * Choices for Compare's field. The compare expression maps "=" to Lua "==" and "!=" to "~=",
     * passes the four orderings through unchanged, and falls back to ">" for any other field text.
     */
    public static final List<String> COMPARE_OPS = List.of(">", ">=", "<", "<=", "=", "!=");

    /** Equals and its inverse. */
    public static final List<String> EQUALS_OPS = List.of("=", "!=");

    /**
     * Choice options for On Redstone Signal, offered in this order.
     */
    public static final List<String> SIGNAL_EDGES =
            List.of("Turns On", "Turns Off", "Changes");

    /**
     * Choice options for On Condition; "Changes" also appears in SIGNAL_EDGES.
     */
    public static final List<String> CONDITION_EDGES =
            List.of("Becomes True", "Becomes False", "Changes");

    /** Redstone Out modes: Sealed (the default), Lever, or a direction for a Transceiver Rail. */
    public static final List<String> OUTPUT_OPTIONS =
            List.of("Sealed", "Lever", "North", "East", "South", "West");

    /**
     * Output port name of PLC Tick Count, whose expression yields the generated program's __scan
     * variable.
     */
    public static final String PLC_TICKS_PORT = "PLC Ticks";

    /**
     * Keyed by id. LinkedHashMap keeps first-insertion order, so re-adding an id replaces its
     * NodeType but keeps its old position. It is declared above the static blocks, which matters
     * because static initializers run top to bottom and add() would otherwise meet a null map.
     */
    private static final Map<String, NodeType> TYPES = new LinkedHashMap<>();

    /**
     * Shared port specs reused by many nodes. PortSpec.in and PortSpec.out set the direction, and
     * a third argument to in is the default text.
     */
    private static final PortSpec EXEC_IN = PortSpec.in("In", PortType.EXEC);
    private static final PortSpec THEN = PortSpec.out("Then", PortType.EXEC);
    /**
     * Channel defaults to "0". Every channel-addressed node uses this one spec, so each reads its
     * channel with c.in("Channel").
     */
    private static final PortSpec CHANNEL = PortSpec.in("Channel", PortType.NUMBER, "0");

    /**
     * Only static members exist, so there is nothing to construct.
     */
    private NodeCatalog() {}

    /**
     * Returns null when no node was added under the id, as Map.get does.
     */
    public static NodeType get(String id) {
        return TYPES.get(id);
    }

    /**
     * Copies the values into a new list before wrapping it, so callers get a snapshot in catalogue
     * order that they cannot modify and that later adds do not change.
     */
    public static List<NodeType> all() {
        return Collections.unmodifiableList(new ArrayList<>(TYPES.values()));
    }

    /**
     * A second add with the same id silently replaces the first entry.
     */
    private static void add(NodeType t) {
        TYPES.put(t.id(), t);
    }

    // ===================================================================
    //  EVENTS - the hats that start a chain of nodes.
    // ===================================================================
    static {
        // Events have no exec input, only Then, so they can only begin a chain. These two pass
        // null for both lambdas and emit no code of their own.
        event("on_start", "On Start", "Runs once, when the program starts.");
        event("every_scan", "Every PLC Tick",
                "Runs on every PLC tick: one step of the PLC, every 5 game ticks unless its tick throttle is changed.");
        // Every defaults to "20". With the default 5-game-tick PLC tick from the description
        // above, that fires every 100 game ticks.
        add(new NodeType("every_n_scans", "Every N PLC Ticks", EVENTS, Kind.EVENT,
                List.of(PortSpec.in("Every", PortType.NUMBER, "20"), THEN), List.of(), Field.NONE,
                "Runs on the first PLC tick, then once every N PLC ticks.", null, null));
        // Strength is the only output with a value, so the expression ignores its port argument
        // and reads the channel's current level wherever it is used.
        add(new NodeType("on_redstone", "On Redstone Signal", EVENTS, Kind.EVENT,
                List.of(CHANNEL, THEN, PortSpec.out("Strength", PortType.NUMBER)),
                SIGNAL_EDGES, Field.CHOICE,
                "Runs when a transceiver's redstone input turns on, off, or changes. \"Turns On\" catches pulses shorter than a PLC tick too. Strength is the signal now.",
                (c, port) -> "plc.redstone.read(" + c.in("Channel") + ")", null));
        // Condition is an input rather than a field, so any boolean-producing node, such as
        // Compare, can drive it. The edge is picked from CONDITION_EDGES.
        add(new NodeType("on_condition", "On Condition", EVENTS, Kind.EVENT,
                List.of(PortSpec.in("Condition", PortType.BOOL), THEN), CONDITION_EDGES,
                Field.CHOICE,
                "Runs when a true/false value becomes true, becomes false, or changes. Wire in a Compare to act on a level (tank above 900, items below 10). \"Becomes True\" also runs on the first PLC tick if it is already true (and \"Becomes False\" if false).",
                null, null));
        // Field.NAME with the single option "Timer" names the timer. Count's expression comes from
        // c.timerVar("count"), while Start Timer resets a variable built as the timer reference
        // plus "_count". Repeat and Starts On default to "true".
        add(new NodeType("on_timer", "On Timer", EVENTS, Kind.EVENT,
                List.of(PortSpec.in("Seconds", PortType.NUMBER, "1"),
                        PortSpec.in("Repeat", PortType.BOOL, "true"),
                        PortSpec.in("Starts On", PortType.BOOL, "true"),
                        THEN,
                        PortSpec.out("Count", PortType.NUMBER)),
                List.of("Timer"), Field.NAME,
                "Runs every so many seconds (or once, if Repeat is off), on game time. It is checked once a PLC tick, so it can't run more often than that. Start Timer and Stop Timer switch it on and off; Count is how often it has run since it started.",
                (c, port) -> c.timerVar("count"), null));
        // Has only Then and no inputs. Field.NAME names the event, and Trigger picks one through
        // Field.CUSTOM_EVENT.
        add(new NodeType("custom_event", "Custom Event", EVENTS, Kind.EVENT,
                List.of(THEN), List.of("Event"), Field.NAME,
                "An event of your own: runs whenever a Trigger node picks it. Build something once and use it from several places.",
                null, null));
    }

    /**
     * Shorthand for the plainest events: Then as the only port, no options, Field.NONE, and null
     * for both lambdas.
     */
    private static void event(String id, String title, String description) {
        add(new NodeType(id, title, EVENTS, Kind.EVENT, List.of(THEN), List.of(), Field.NONE, description, null, null));
    }

    // ===================================================================
    //  FLOW - the structured control flow the graph compiles into.
    // ===================================================================
    static {
        // With False unwired, a condition x gives "if x then", True's lines indented, then "end".
        // With False wired, an else block goes between them.
        add(new NodeType("branch", "Branch", FLOW, Kind.EXEC,
                List.of(EXEC_IN, PortSpec.in("Condition", PortType.BOOL),
                        PortSpec.out("True", PortType.EXEC), PortSpec.out("False", PortType.EXEC)),
                List.of(), Field.NONE, "If the condition is true, runs True, otherwise False.", null, c -> {
            c.line("if " + c.in("Condition") + " then");
            // indent and dedent bracket each followed chain, so its lines nest one level inside
            // the if.
            c.indent();
            c.follow("True");
            c.dedent();
            // The else is written only when False is connected, so no empty else block appears.
            // True is always passed to follow.
            if (c.isWired("False")) {
                c.line("else");
                c.indent();
                c.follow("False");
                c.dedent();
            }
            c.line("end");
        }));
        // Follows the three outputs in port order, so their code appears one after another in that
        // fixed order.
        add(new NodeType("sequence", "Sequence", FLOW, Kind.EXEC,
                List.of(EXEC_IN, PortSpec.out("Then 1", PortType.EXEC),
                        PortSpec.out("Then 2", PortType.EXEC), PortSpec.out("Then 3", PortType.EXEC)),
                List.of(), Field.NONE, "Runs Then 1, then Then 2, then Then 3.", null, c -> {
            c.follow("Then 1");
            c.follow("Then 2");
            c.follow("Then 3");
        }));
        // The Index output's expression and the for header both use c.loopVar(), so a node wired
        // to Index inside Body reads the running loop counter.
        add(new NodeType("for_loop", "For Loop", FLOW, Kind.EXEC,
                List.of(EXEC_IN, PortSpec.in("Count", PortType.NUMBER, "10"),
                        PortSpec.out("Body", PortType.EXEC), PortSpec.out("Index", PortType.NUMBER),
                        PortSpec.out("Done", PortType.EXEC)),
                List.of(), Field.NONE,
                "Runs Body Count times (Index counts 1, 2, 3...), then Done. The whole loop runs in one PLC tick.",
                (c, port) -> c.loopVar(), c -> {
            // Lua's numeric for counts from 1 to Count inclusive: Count 3 runs Body with 1, 2 and
            // 3, Count 0 or less skips Body, and Count 2.5 runs 1 and 2.
            c.line("for " + c.loopVar() + " = 1, " + c.in("Count") + " do");
            c.indent();
            // enterLoop and exitLoop bracket only the Body chain. Done is followed after the end
            // line, so its code runs once, after the last pass.
            c.enterLoop();
            c.follow("Body");
            c.exitLoop();
            c.dedent();
            c.line("end");
            c.follow("Done");
        }));
        add(new NodeType("trigger", "Trigger", FLOW, Kind.EXEC,
                List.of(EXEC_IN, THEN), List.of(), Field.CUSTOM_EVENT,
                "Runs a Custom Event straight away, then carries on.", null, c -> {
            // Emits a call to the chosen custom event, named by refEvent, followed by "()". The
            // call line comes before Then's lines in the output.
            c.line(c.refEvent() + "()");
            c.follow("Then");
        }));
        // The whole node is handed to c.startDelay with the Seconds expression. This lambda makes
        // no follow("Then") call of its own.
        add(new NodeType("delay", "Delay", FLOW, Kind.EXEC,
                List.of(EXEC_IN, PortSpec.in("Seconds", PortType.NUMBER, "1"), THEN),
                List.of(), Field.NONE,
                "Waits, then runs Then, like a sleep. Everything else keeps running meanwhile. If In runs again during the wait, it's ignored. Then can lead back to In, to repeat.",
                null, c -> c.startDelay(c.in("Seconds"))));
        add(new NodeType("start_timer", "Start Timer", FLOW, Kind.EXEC,
                List.of(EXEC_IN, THEN), List.of(), Field.TIMER,
                "Starts (or restarts) an On Timer: its first run is one interval from now, and its Count starts at 0.",
                null, c -> {
            // refTimer returns null when no timer is picked; then no lines are written, but Then
            // is still followed. For a timer t it writes "t_on = true", "t_next = nil" and
            // "t_count = 0", clearing the schedule and the count together.
            String t = c.refTimer();
            if (t != null) {
                c.line(t + "_on = true");
                c.line(t + "_next = nil");
                c.line(t + "_count = 0");
            }
            c.follow("Then");
        }));
        add(new NodeType("stop_timer", "Stop Timer", FLOW, Kind.EXEC,
                List.of(EXEC_IN, THEN), List.of(), Field.TIMER,
                "Stops an On Timer until a Start Timer starts it again.",
                null, c -> {
            // Only t_on is switched off. t_next and t_count keep their values until a later Start
            // Timer resets them.
            String t = c.refTimer();
            if (t != null) c.line(t + "_on = false");
            c.follow("Then");
        }));
    }

    // ===================================================================
    //  VARIABLES - Get is pure, Set runs. The field names the variable.
    // ===================================================================
    static {
        // Pure, with a single VARIABLE-typed output; the expression is just the name from
        // c.varName(), so each read is a plain Lua variable reference.
        add(new NodeType("get_var", "Get", VARIABLES, Kind.PURE,
                List.of(PortSpec.out("Value", PortType.VARIABLE)), List.of(),
                Field.VARIABLE, "A variable's value.", (c, port) -> c.varName(), null));
        add(new NodeType("set_var", "Set", VARIABLES, Kind.EXEC,
                List.of(EXEC_IN, PortSpec.in("Value", PortType.VARIABLE), THEN), List.of(),
                Field.VARIABLE, "Sets a variable.", null, c -> {
            // Emits "name = value", then Then. The Value input is VARIABLE-typed, like Get's
            // output.
            c.line(c.varName() + " = " + c.in("Value"));
            c.follow("Then");
        }));
        add(new NodeType("add_var", "Add To", VARIABLES, Kind.EXEC,
                List.of(EXEC_IN, PortSpec.in("Amount", PortType.NUMBER, "1"), THEN), List.of(),
                Field.VARIABLE, "Adds to a number variable (a negative amount takes away).", null, c -> {
            // requireNumberVar runs before any line is written. The emitted line repeats the name
            // on both sides, so variable x with Amount wired to an expression e gives "x = x + e".
            c.requireNumberVar();
            c.line(c.varName() + " = " + c.varName() + " + " + c.in("Amount"));
            c.follow("Then");
        }));
    }

    // ===================================================================
    //  OUTPUTS - statements that call plc.
    // ===================================================================
    static {
        // Built with exec(), so its ports become In, Text, Then, and it emits a single print(...)
        // call.
        exec("print", "Print", OUTPUTS, "Shows a line on the PLC's screen.",
                List.of(PortSpec.in("Text", PortType.TEXT, "Hello")),
                c -> "print(" + c.in("Text") + ")");
        // Added directly rather than through exec() because it needs the CHOICE field from
        // OUTPUT_OPTIONS, which exec() always leaves empty.
        add(new NodeType("redstone_out", "Redstone Out", OUTPUTS, Kind.EXEC,
                List.of(EXEC_IN, CHANNEL, PortSpec.in("Strength", PortType.NUMBER, "15"), THEN),
                OUTPUT_OPTIONS, Field.CHOICE,
                "Sets a transceiver's redstone output (0-15). Sealed powers only the block it's on; Lever also powers dust and blocks around it, like a real lever. On a Transceiver Rail it powers the rail: pick a direction to send carts that way, or leave it on Sealed to keep the rail's direction.",
                null, c -> {
            // An empty field or "Sealed", the first option, adds no third argument. Any other
            // choice is lower-cased and quoted, so "North" gives plc.redstone.write(ch, s,
            // "north"). Locale.ROOT keeps the lower-casing the same whatever the JVM's default
            // locale.
            String option = c.field().isEmpty() || c.field().equals(OUTPUT_OPTIONS.get(0))
                    ? "" : ", \"" + c.field().toLowerCase(java.util.Locale.ROOT) + "\"";
            c.line("plc.redstone.write(" + c.in("Channel") + ", " + c.in("Strength") + option + ")");
            c.follow("Then");
        }));
        // Channel and Color are passed through as given; Color defaults to "5".
        exec("indicator_out", "Indicator Out", OUTPUTS, "Sets an Indicator Light's colour (0 = off, 1-15).",
                List.of(CHANNEL, PortSpec.in("Color", PortType.NUMBER, "5")),
                c -> "plc.indicator.write(" + c.in("Channel") + ", " + c.in("Color") + ")");
        exec("set_speed", "Set Speed", OUTPUTS, "Sets the RPM of a speed controller or creative motor.",
                List.of(CHANNEL, PortSpec.in("RPM", PortType.NUMBER, "64")),
                c -> "plc.kinetic.setSpeed(" + c.in("Channel") + ", " + c.in("RPM") + ")");
        // Direction is free TEXT defaulting to "north" and is passed through as written. Redstone
        // Out's choice is the one lower-cased here.
        exec("set_cart_direction", "Set Cart Direction", OUTPUTS,
                "Sets which way a Transceiver Rail sends carts (north, south, east or west, along its track).",
                List.of(CHANNEL, PortSpec.in("Direction", PortType.TEXT, "north")),
                c -> "plc.cart.setDirection(" + c.in("Channel") + ", " + c.in("Direction") + ")");
        // Value is ANY-typed, so numbers, text and booleans all wire in. Key defaults to "count",
        // the same default Memory Get uses.
        exec("memory_set", "Memory Set", OUTPUTS,
                "Keeps a number, text or true/false under a name, even across restarts.",
                List.of(PortSpec.in("Key", PortType.TEXT, "count"), PortSpec.in("Value", PortType.ANY, "0")),
                c -> "plc.memory.set(" + c.in("Key") + ", " + c.in("Value") + ")");
        exec("set_filter", "Set Filter", OUTPUTS,
                "Sets a machine's filter slot to an item (blank clears it).",
                List.of(CHANNEL, PortSpec.in("Item", PortType.TEXT, "minecraft:iron_ingot")),
                c -> "plc.inventory.setFilter(" + c.in("Channel") + ", " + c.in("Item") + ")");
    }

    /** An exec node that writes one line, then runs Then. */
    private static void exec(String id, String title, String group, String description, List<PortSpec> inputs,
                             Function<NodeCompiler.NodeCtx, String> line) {
        // Places the given inputs between EXEC_IN and THEN, so every exec()-built node has In
        // first and Then last. The caller's list is only read.
        List<PortSpec> ports = new ArrayList<>();
        ports.add(EXEC_IN);
        ports.addAll(inputs);
        ports.add(THEN);
        // The statement writes exactly the one line the supplied function builds, then follows
        // Then. Options are empty and the field is Field.NONE.
        add(new NodeType(id, title, group, Kind.EXEC, ports, List.of(), Field.NONE, description, null, c -> {
            c.line(line.apply(c));
            c.follow("Then");
        }));
    }

    // ===================================================================
    //  INPUTS - pure plc reads. Multi-valued ones split into output ports.
    // ===================================================================
    static {
        // sensor() appends outputs after inputs and files the node as pure under INPUTS. Each
        // expression gets the requested output port's name as p.
        sensor("redstone_in", "Redstone In", "Redstone signal (0-15) at a transceiver.",
                List.of(CHANNEL), List.of(PortSpec.out("Strength", PortType.NUMBER)),
                (c, p) -> "plc.redstone.read(" + c.in("Channel") + ")");
        sensor("block_powered", "Block Powered", "Whether the block a transceiver is on is powered.",
                List.of(CHANNEL), List.of(PortSpec.out("Powered", PortType.BOOL)),
                (c, p) -> "plc.redstone.blockPowered(" + c.in("Channel") + ")");
        sensor("pulse_count", "Pulse Count", "How many times a transceiver's redstone input has turned on.",
                List.of(CHANNEL), List.of(PortSpec.out("Pulses", PortType.NUMBER)),
                (c, p) -> "plc.redstone.pulses(" + c.in("Channel") + ")");
        sensor("comparator", "Comparator", "The comparator reading (0-15) of the block a transceiver is on.",
                List.of(CHANNEL), List.of(PortSpec.out("Signal", PortType.NUMBER)),
                (c, p) -> "plc.redstone.comparator(" + c.in("Channel") + ")");
        // Each output gets its own expression: "Block" reads the block id, and any other port,
        // Value, reads the named property. Both wrap in __t, so nil reads as "". Value is also
        // passed to tostring, so a boolean property such as powered comes out as text.
        sensor("block_state", "Block State", "The id of the block a transceiver is on, and one of its properties (blank if it has none).",
                List.of(CHANNEL, PortSpec.in("Property", PortType.TEXT, "powered")),
                List.of(PortSpec.out("Block", PortType.TEXT), PortSpec.out("Value", PortType.TEXT)),
                (c, p) -> p.equals("Block")
                        ? c.helper("__t") + "(plc.block.id(" + c.in("Channel") + "))"
                        : "tostring(" + c.helper("__t") + "(plc.block.get(" + c.in("Channel") + ", " + c.in("Property") + ")))");
        // The lower-cased port name picks the function, so "Stored" gives plc.energy.stored(...)
        // and "Capacity" gives plc.energy.capacity(...). __n turns a nil result into 0.
        sensor("energy", "Energy", "Forge Energy in the block a transceiver is on.",
                List.of(CHANNEL),
                List.of(PortSpec.out("Stored", PortType.NUMBER), PortSpec.out("Capacity", PortType.NUMBER)),
                (c, p) -> c.helper("__n") + "(plc.energy." + p.toLowerCase(java.util.Locale.ROOT)
                        + "(" + c.in("Channel") + "))");
        sensor("has_tag", "Item Has Tag", "Whether the item in one slot has an item tag, such as c:ingots.",
                List.of(CHANNEL, PortSpec.in("Slot", PortType.NUMBER, "1"), PortSpec.in("Tag", PortType.TEXT, "c:ingots")),
                List.of(PortSpec.out("Result", PortType.BOOL)),
                (c, p) -> "plc.inventory.hasTag(" + c.in("Channel") + ", " + c.in("Slot") + ", " + c.in("Tag") + ")");
        // Amount is read as is. Only Percent is wrapped in __n, so only it falls back to 0 on nil.
        sensor("fluid_level", "Fluid Level", "How much of one fluid a block holds (millibuckets), and how full its tanks are (0-100).",
                List.of(CHANNEL, PortSpec.in("Fluid", PortType.TEXT, "minecraft:water")),
                List.of(PortSpec.out("Amount", PortType.NUMBER), PortSpec.out("Percent", PortType.NUMBER)),
                (c, p) -> p.equals("Amount")
                        ? "plc.fluid.amount(" + c.in("Channel") + ", " + c.in("Fluid") + ")"
                        : c.helper("__n") + "(plc.fluid.percent(" + c.in("Channel") + "))");
        sensor("heat_level", "Heat Level", "A Create Blaze Burner's heat: none, smouldering, fading, kindled or seething (blank for any other block).",
                List.of(CHANNEL),
                List.of(PortSpec.out("Heat", PortType.TEXT)),
                (c, p) -> c.helper("__t") + "(plc.create.heatLevel(" + c.in("Channel") + "))");
        // The lower-cased port name becomes __held's key, "item" or "count". __held returns "" for
        // item and 0 for any other key when nothing is held; otherwise it returns that field of
        // the table.
        sensor("held_item", "Held Item", "The item on a Create depot or belt (blank if none).",
                List.of(CHANNEL),
                List.of(PortSpec.out("Item", PortType.TEXT), PortSpec.out("Count", PortType.NUMBER)),
                (c, p) -> c.helper("__held") + "(" + c.in("Channel") + ", \"" + p.toLowerCase(java.util.Locale.ROOT) + "\")");
        sensor("device_connected", "Device Connected", "Whether a channel has a device linked, with its chunk loaded.",
                List.of(CHANNEL), List.of(PortSpec.out("Connected", PortType.BOOL)),
                (c, p) -> "plc.isConnected(" + c.in("Channel") + ")");
        // Three views of one stored key. Number goes through __memn, which applies tonumber and
        // falls back to 0, so stored "12" gives 12 and "abc" gives 0. Text goes through __memt,
        // which applies tostring and gives "" when nothing is stored.
        sensor("memory_get", "Memory Get", "A value kept with Memory Set: 0, blank or false if there isn't one.",
                List.of(PortSpec.in("Key", PortType.TEXT, "count")),
                List.of(PortSpec.out("Number", PortType.NUMBER), PortSpec.out("Text", PortType.TEXT), PortSpec.out("Flag", PortType.BOOL)),
                (c, p) -> switch (p) {
                    case "Number" -> c.helper("__memn") + "(" + c.in("Key") + ")";
                    case "Text" -> c.helper("__memt") + "(" + c.in("Key") + ")";
                    // The default branch serves Flag. Comparing with == true makes it true only
                    // for the boolean true, so nil, the text "true" or the number 1 all give
                    // false.
                    default -> "(plc.memory.get(" + c.in("Key") + ") == true)";
                });
        sensor("item_count", "Item Count", "How many of an item an inventory holds.",
                List.of(CHANNEL, PortSpec.in("Item", PortType.TEXT, "minecraft:iron_ingot")),
                List.of(PortSpec.out("Count", PortType.NUMBER)),
                (c, p) -> "plc.inventory.count(" + c.in("Channel") + ", " + c.in("Item") + ")");
        sensor("inventory_slots", "Inventory Slots", "An inventory's slots (all, used, free), its total items, and whether it's full or empty.",
                List.of(CHANNEL),
                List.of(PortSpec.out("Size", PortType.NUMBER), PortSpec.out("Used", PortType.NUMBER),
                        PortSpec.out("Free", PortType.NUMBER), PortSpec.out("Total", PortType.NUMBER),
                        PortSpec.out("Full", PortType.BOOL), PortSpec.out("Empty", PortType.BOOL)),
                (c, p) -> switch (p) {
                    // Only Size is wrapped in __n; the other counts and flags are read as is. The
                    // default branch serves the Free port.
                    case "Size" -> c.helper("__n") + "(plc.inventory.size(" + c.in("Channel") + "))";
                    case "Used" -> "plc.inventory.usedSlots(" + c.in("Channel") + ")";
                    case "Total" -> "plc.inventory.total(" + c.in("Channel") + ")";
                    case "Full" -> "plc.inventory.isFull(" + c.in("Channel") + ")";
                    case "Empty" -> "plc.inventory.isEmpty(" + c.in("Channel") + ")";
                    default -> "plc.inventory.freeSlots(" + c.in("Channel") + ")";
                });
        sensor("filter_item", "Filter Item", "The item in a machine's filter slot (blank if none).",
                List.of(CHANNEL), List.of(PortSpec.out("Item", PortType.TEXT)),
                (c, p) -> c.helper("__t") + "(plc.inventory.filterItem(" + c.in("Channel") + "))");
        // The lower-cased port name picks the field of the tank table: "amount", "capacity" or
        // "fluid". __fluid returns "" for fluid and 0 otherwise when the tank lookup is nil. Tank
        // defaults to "1".
        sensor("fluid_tank", "Fluid Tank", "One tank of a fluid container (millibuckets).",
                List.of(CHANNEL, PortSpec.in("Tank", PortType.NUMBER, "1")),
                List.of(PortSpec.out("Amount", PortType.NUMBER), PortSpec.out("Capacity", PortType.NUMBER),
                        PortSpec.out("Fluid", PortType.TEXT)),
                (c, p) -> c.helper("__fluid") + "(" + c.in("Channel") + ", " + c.in("Tank")
                        + ", \"" + p.toLowerCase() + "\")");
        // Overstressed is compared with true, so nil gives false. The other ports map to a
        // plc.kinetic function, each wrapped in __n: RPM to speed, Stress to stress, Spin to spin,
        // and Capacity, the default branch, to stressCapacity.
        sensor("rotation", "Rotation", "Speed (RPM), stress and spin direction (1, -1 or 0) of a Create kinetic block.",
                List.of(CHANNEL),
                List.of(PortSpec.out("RPM", PortType.NUMBER), PortSpec.out("Stress", PortType.NUMBER),
                        PortSpec.out("Capacity", PortType.NUMBER), PortSpec.out("Spin", PortType.NUMBER),
                        PortSpec.out("Overstressed", PortType.BOOL)),
                (c, p) -> p.equals("Overstressed")
                        ? "(plc.kinetic.overstressed(" + c.in("Channel") + ") == true)"
                        : c.helper("__n") + "(plc.kinetic." + switch (p) {
                            case "RPM" -> "speed";
                            case "Stress" -> "stress";
                            case "Spin" -> "spin";
                            default -> "stressCapacity";
                        } + "(" + c.in("Channel") + "))");
        sensor("cart_rail", "Cart On Rail", "Whether a Transceiver Rail has a cart, what kind, how many have arrived, and which way it sends them.",
                List.of(CHANNEL),
                List.of(PortSpec.out("Present", PortType.BOOL), PortSpec.out("Arrived", PortType.NUMBER),
                        PortSpec.out("Type", PortType.TEXT), PortSpec.out("Direction", PortType.TEXT)),
                (c, p) -> switch (p) {
                    case "Present" -> "plc.cart.present(" + c.in("Channel") + ")";
                    case "Arrived" -> "plc.cart.passed(" + c.in("Channel") + ")";
                    case "Direction" -> c.helper("__t") + "(plc.cart.direction(" + c.in("Channel") + "))";
                    default -> c.helper("__t") + "(plc.cart.type(" + c.in("Channel") + "))";
                });
        sensor("indicator_in", "Indicator Color", "The colour an Indicator Light is set to.",
                List.of(CHANNEL), List.of(PortSpec.out("Color", PortType.NUMBER)),
                (c, p) -> "plc.indicator.read(" + c.in("Channel") + ")");
        // The world nodes take no inputs and need no channel. Where there is one output, p is
        // ignored.
        sensor("world_time", "Game Time", "The world's game time in ticks (20 a second); only counts up.",
                List.of(), List.of(PortSpec.out("Ticks", PortType.NUMBER)),
                (c, p) -> "plc.world.time()");
        sensor("is_day", "Is Day", "True in the daytime, false at night.",
                List.of(), List.of(PortSpec.out("Day", PortType.BOOL)),
                (c, p) -> "plc.world.isDay()");
        sensor("weather", "Weather", "Whether it's raining or thundering where the PLC is.",
                List.of(), List.of(PortSpec.out("Raining", PortType.BOOL), PortSpec.out("Thundering", PortType.BOOL)),
                (c, p) -> p.equals("Raining") ? "plc.world.isRaining()" : "plc.world.isThundering()");
        sensor("calendar", "Calendar", "Which day it is (counting from 0) and the moon's phase (0 is full, 4 is new).",
                List.of(), List.of(PortSpec.out("Day", PortType.NUMBER), PortSpec.out("Moon Phase", PortType.NUMBER)),
                (c, p) -> p.equals("Day") ? "plc.world.day()" : "plc.world.moonPhase()");
        sensor("scan_count", "PLC Tick Count", "How many PLC ticks the program has run.",
                List.of(), List.of(PortSpec.out(PLC_TICKS_PORT, PortType.NUMBER)),
                (c, p) -> "__scan");
    }

    private static void sensor(String id, String title, String description, List<PortSpec> inputs,
                               List<PortSpec> outputs, Expr expr) {
        // The inputs are copied into a new ArrayList before outputs are appended, because the
        // List.of lists passed in are immutable.
        List<PortSpec> ports = new ArrayList<>(inputs);
        ports.addAll(outputs);
        pure(id, title, INPUTS, description, ports, expr);
    }

    private static void pure(String id, String title, String group, String description, List<PortSpec> ports,
                             Expr expr) {
        // Pure nodes get no options, Field.NONE and a null statement, so only the expression
        // produces code.
        add(new NodeType(id, title, group, Kind.PURE, ports, List.of(), Field.NONE, description, expr, null));
    }

    // ===================================================================
    //  MATH and LOGIC - pure.
    // ===================================================================
    static {
        // binary() gives ports A, B and Result and wraps the output in parentheses, so chained
        // nodes keep their own grouping. Add feeding Multiply's A gives ((a + b) * c).
        binary("add", "Add", MATH, PortType.NUMBER, PortType.NUMBER, "+");
        binary("subtract", "Subtract", MATH, PortType.NUMBER, PortType.NUMBER, "-");
        binary("multiply", "Multiply", MATH, PortType.NUMBER, PortType.NUMBER, "*");
        // Lua "/" is float division, so 7 / 2 gives 3.5. Lua "%" takes the sign of B, so -7 % 3
        // gives 2, since -7 - floor(-7/3)*3 = -7 + 9.
        binary("divide", "Divide", MATH, PortType.NUMBER, PortType.NUMBER, "/");
        binary("modulo", "Remainder", MATH, PortType.NUMBER, PortType.NUMBER, "%");
        pure("min", "Min", MATH, "The smaller of two numbers.",
                List.of(PortSpec.in("A", PortType.NUMBER), PortSpec.in("B", PortType.NUMBER), PortSpec.out("Result", PortType.NUMBER)),
                (c, p) -> "math.min(" + c.in("A") + ", " + c.in("B") + ")");
        pure("max", "Max", MATH, "The bigger of two numbers.",
                List.of(PortSpec.in("A", PortType.NUMBER), PortSpec.in("B", PortType.NUMBER), PortSpec.out("Result", PortType.NUMBER)),
                (c, p) -> "math.max(" + c.in("A") + ", " + c.in("B") + ")");
        // The inner min caps at Max and the outer max lifts to Min. With 0 and 15, Value 20 gives
        // 15 and -3 gives 0. If Min exceeds Max, the result is always Min.
        pure("clamp", "Clamp", MATH, "Keeps a number between Min and Max.",
                List.of(PortSpec.in("Value", PortType.NUMBER), PortSpec.in("Min", PortType.NUMBER, "0"),
                        PortSpec.in("Max", PortType.NUMBER, "15"), PortSpec.out("Result", PortType.NUMBER)),
                (c, p) -> "math.max(" + c.in("Min") + ", math.min(" + c.in("Max") + ", " + c.in("Value") + "))");
        pure("abs", "Abs", MATH, "A number without its minus sign.",
                List.of(PortSpec.in("Value", PortType.NUMBER), PortSpec.out("Result", PortType.NUMBER)),
                (c, p) -> "math.abs(" + c.in("Value") + ")");
        // Adds 0.5 and floors, so halves round upward: 2.5 gives 3, 2.4 gives 2, and -2.5 gives
        // -2.
        pure("round", "Round", MATH, "Rounds to the nearest whole number.",
                List.of(PortSpec.in("Value", PortType.NUMBER), PortSpec.out("Result", PortType.NUMBER)),
                (c, p) -> "math.floor(" + c.in("Value") + " + 0.5)");
        // __map with the defaults 0..100 to 0..15 gives 0 + 50*15/100 = 7.5 for Value 50. Values
        // outside the From range are not clamped, so 200 gives 30. From Min equal to From Max
        // returns To Min instead of dividing by zero.
        pure("map_range", "Map Range", MATH, "Rescales a number: Value at From Min gives To Min, at From Max gives To Max.",
                List.of(PortSpec.in("Value", PortType.NUMBER), PortSpec.in("From Min", PortType.NUMBER, "0"),
                        PortSpec.in("From Max", PortType.NUMBER, "100"), PortSpec.in("To Min", PortType.NUMBER, "0"),
                        PortSpec.in("To Max", PortType.NUMBER, "15"), PortSpec.out("Result", PortType.NUMBER)),
                (c, p) -> c.helper("__map") + "(" + c.in("Value") + ", " + c.in("From Min") + ", " + c.in("From Max")
                        + ", " + c.in("To Min") + ", " + c.in("To Max") + ")");
        // A appears twice in the emitted expression. A 2, B 10 and T 0.5 give 2 + (10 - 2) * 0.5 =
        // 6, and T outside 0..1 extrapolates past A or B.
        pure("lerp", "Lerp", MATH, "The point between A and B: T of 0 gives A, 1 gives B, 0.5 is halfway.",
                List.of(PortSpec.in("A", PortType.NUMBER), PortSpec.in("B", PortType.NUMBER, "1"),
                        PortSpec.in("T", PortType.NUMBER, "0.5"), PortSpec.out("Result", PortType.NUMBER)),
                (c, p) -> "(" + c.in("A") + " + (" + c.in("B") + " - " + c.in("A") + ") * " + c.in("T") + ")");

        add(new NodeType("compare", "Compare", LOGIC, Kind.PURE,
                List.of(PortSpec.in("A", PortType.NUMBER), PortSpec.in("B", PortType.NUMBER),
                        PortSpec.out("Result", PortType.BOOL)), COMPARE_OPS, Field.CHOICE,
                "Compares two numbers.",
                (c, p) -> {
                    // The field text is mapped to a Lua operator, and "!=" must become "~=", Lua's
                    // not-equal. With field ">=" and inputs tank and 900, the result is "(tank >=
                    // 900)". The default ">" also covers an empty field.
                    String op = switch (c.field()) {
                        case "=" -> "==";
                        case "!=" -> "~=";
                        case ">", ">=", "<", "<=" -> c.field();
                        default -> ">";
                    };
                    return "(" + c.in("A") + " " + op + " " + c.in("B") + ")";
                }, null));
        // Only "!=" selects "~="; any other field text, empty included, compares with "==". Lua's
        // == is false between different types, so the number 1 and the text "1" are not equal.
        add(new NodeType("equals", "Equals", LOGIC, Kind.PURE,
                List.of(PortSpec.in("A", PortType.ANY), PortSpec.in("B", PortType.ANY),
                        PortSpec.out("Result", PortType.BOOL)), EQUALS_OPS, Field.CHOICE,
                "Whether two values are the same: numbers, true/false or text (a Get of any variable). A typed-in value takes the type of what the other side is wired to. Click the setting to switch to != (not equal).",
                (c, p) -> "(" + c.in("A") + (c.field().equals("!=") ? " ~= " : " == ") + c.in("B") + ")", null));
        binary("and", "And", LOGIC, PortType.BOOL, PortType.BOOL, "and");
        binary("or", "Or", LOGIC, PortType.BOOL, PortType.BOOL, "or");
        // On two booleans, ~= is true exactly when the sides differ, which is exclusive or: true
        // ~= false gives true, and true ~= true gives false.
        binary("xor", "Xor", LOGIC, PortType.BOOL, PortType.BOOL, "~=");
        pure("not", "Not", LOGIC, "True when the input is false.",
                List.of(PortSpec.in("Value", PortType.BOOL), PortSpec.out("Result", PortType.BOOL)),
                (c, p) -> "(not " + c.in("Value") + ")");
        // __sel tests with if, so a false or nil If True is still returned when the condition
        // holds, which "c and a or b" would not do. Both branches are call arguments, so both are
        // evaluated every time.
        pure("select", "Select", LOGIC, "If True when the condition is true, otherwise If False.",
                List.of(PortSpec.in("Condition", PortType.BOOL), PortSpec.in("If True", PortType.NUMBER, "15"),
                        PortSpec.in("If False", PortType.NUMBER, "0"), PortSpec.out("Result", PortType.NUMBER)),
                (c, p) -> c.helper("__sel") + "(" + c.in("Condition") + ", " + c.in("If True")
                        + ", " + c.in("If False") + ")");
    }

    private static void binary(String id, String title, String group, PortType operand, PortType result, String op) {
        // The help text is chosen by the operator string. "~=" is passed only by Xor, so it reads
        // as exclusive or, and operators without a case, such as "+", fall to text like "A + B.".
        String description = switch (op) {
            case "and" -> "True when A and B are both true.";
            case "or" -> "True when A or B (or both) is true.";
            case "~=" -> "True when exactly one of A and B is true.";
            case "%" -> "What is left over when A is divided by B.";
            default -> "A " + op + " B.";
        };
        // A and B share the operand type and Result takes the result type; every call above passes
        // the same type for both.
        pure(id, title, group, description,
                List.of(PortSpec.in("A", operand), PortSpec.in("B", operand), PortSpec.out("Result", result)),
                (c, p) -> "(" + c.in("A") + " " + op + " " + c.in("B") + ")");
    }

    // ===================================================================
    //  FUNCTION BLOCKS - pure nodes that keep state between PLC ticks;
    //  their outputs read the kept values, the update statement refreshes them.
    // ===================================================================
    private static void block(String id, String title, String description, List<PortSpec> ports, Stmt update) {
        // Each output's expression is c.blockVar(port), so it gives the value the update statement
        // keeps. Kind.PURE means a block has no exec ports.
        add(new NodeType(id, title, FUNCTION_BLOCKS, Kind.PURE, ports, List.of(), Field.NONE,
                description, (c, port) -> c.blockVar(port), update));
    }

    static {
        block("rising_edge", "Rising Edge", "True for one PLC tick each time In turns on (R_TRIG).",
                List.of(PortSpec.in("In", PortType.BOOL), PortSpec.out("Pulse", PortType.BOOL)), c -> {
                    // keep takes a name and a Lua literal initial value. "Pulse" matches the
                    // output port, while "prev" is internal state carried to the next tick. local
                    // gives a per-update Lua local, so In is read once.
                    String pulse = c.keep("Pulse", "false");
                    String prev = c.keep("prev", "false");
                    String v = c.local("v");
                    c.line("local " + v + " = " + c.boolIn("In"));
                    // With prev false and In true, Pulse becomes true. On the next tick prev is
                    // true, so Pulse drops back to false even while In stays on.
                    c.line(pulse + " = " + v + " and not " + prev);
                    // prev is written after Pulse is computed. Written first, Pulse would compare
                    // In with itself and never be true.
                    c.line(prev + " = " + v);
                });
        block("falling_edge", "Falling Edge", "True for one PLC tick each time In turns off (F_TRIG).",
                List.of(PortSpec.in("In", PortType.BOOL), PortSpec.out("Pulse", PortType.BOOL)), c -> {
                    String pulse = c.keep("Pulse", "false");
                    String prev = c.keep("prev", "false");
                    String v = c.local("v");
                    c.line("local " + v + " = " + c.boolIn("In"));
                    // The mirror of Rising Edge: Pulse is true only when prev was true and In is
                    // now false.
                    c.line(pulse + " = " + prev + " and not " + v);
                    c.line(prev + " = " + v);
                });
        block("sr_latch", "SR Latch",
                "Set turns Q on and it stays on until Reset turns it off. If both are on, Reset wins.",
                List.of(PortSpec.in("Set", PortType.BOOL), PortSpec.in("Reset", PortType.BOOL),
                        PortSpec.out("Q", PortType.BOOL)), c -> {
                    String q = c.keep("Q", "false");
                    // Both inputs are read before the branch opens, so their sources update first.
                    String reset = c.boolIn("Reset"), set = c.boolIn("Set");
                    // Reset is tested first, so with both on Q goes false. With neither on there
                    // is no branch, so Q keeps its value.
                    c.line("if " + reset + " then");
                    c.line("  " + q + " = false");
                    c.line("elseif " + set + " then");
                    c.line("  " + q + " = true");
                    c.line("end");
                });
        block("toggle", "Toggle", "Q flips each time In turns on.",
                List.of(PortSpec.in("In", PortType.BOOL), PortSpec.out("Q", PortType.BOOL)), c -> {
                    String q = c.keep("Q", "false");
                    String prev = c.keep("prev", "false");
                    String v = c.local("v");
                    c.line("local " + v + " = " + c.boolIn("In"));
                    // Q flips only on a false-to-true change of In, and holding In on leaves it
                    // alone. prev is updated afterwards for the same reason as in Rising Edge.
                    c.line("if " + v + " and not " + prev + " then " + q + " = not " + q + " end");
                    c.line(prev + " = " + v);
                });
        // The Seconds input is read on every update, so changing it changes the current run.
        block("on_delay", "On Delay",
                "Done turns on once In has stayed on for Seconds, and off as soon as In does (TON).",
                List.of(PortSpec.in("In", PortType.BOOL), PortSpec.in("Seconds", PortType.NUMBER, "1"),
                        PortSpec.out("Done", PortType.BOOL), PortSpec.out("Elapsed", PortType.NUMBER)), c -> {
                    String done = c.keep("Done", "false");
                    String elapsed = c.keep("Elapsed", "0");
                    String start = c.keep("start", "nil");
                    String d = c.local("d");
                    // d is the delay in game ticks: Seconds 1.5 gives 30, and math.max turns a
                    // negative Seconds into 0. Differences of __now are compared against d.
                    c.line("local " + d + " = math.max(0, " + c.in("Seconds") + " * 20)");
                    c.line("if " + c.boolIn("In") + " then");
                    // start is stamped only on the first tick In is on. With start 100 and d 30,
                    // Done turns true at __now 130.
                    c.line("  if " + start + " == nil then " + start + " = __now end");
                    c.line("  " + done + " = __now - " + start + " >= " + d);
                    // Elapsed is capped at d and turned back into seconds, so 15 ticks in gives
                    // 0.75, and it stays at 1.5 once Done. Seconds 0 makes Done true on the first
                    // tick In is on.
                    c.line("  " + elapsed + " = math.min(__now - " + start + ", " + d + ") / 20");
                    c.line("else");
                    // Any tick with In off clears start, so the next on-period times from zero
                    // again.
                    c.line("  " + start + " = nil");
                    c.line("  " + done + " = false");
                    c.line("  " + elapsed + " = 0");
                    c.line("end");
                });
        block("off_delay", "Off Delay",
                "Done turns on with In, and stays on for Seconds after In turns off (TOF).",
                List.of(PortSpec.in("In", PortType.BOOL), PortSpec.in("Seconds", PortType.NUMBER, "1"),
                        PortSpec.out("Done", PortType.BOOL), PortSpec.out("Elapsed", PortType.NUMBER)), c -> {
                    String done = c.keep("Done", "false");
                    String elapsed = c.keep("Elapsed", "0");
                    String stop = c.keep("stop", "nil");
                    String d = c.local("d");
                    c.line("local " + d + " = math.max(0, " + c.in("Seconds") + " * 20)");
                    c.line("if " + c.boolIn("In") + " then");
                    c.line("  " + done + " = true");
                    c.line("  " + stop + " = nil");
                    c.line("  " + elapsed + " = 0");
                    // Runs only while Done is still on after In has gone off. Once Done is false,
                    // nothing changes until In turns on again.
                    c.line("elseif " + done + " then");
                    // stop is stamped on the first off tick. With stop 200 and d 20, Done stays
                    // true through __now 219 and turns off at 220, clearing stop and Elapsed. In
                    // turning on meanwhile resets everything through the first branch.
                    c.line("  if " + stop + " == nil then " + stop + " = __now end");
                    c.line("  " + elapsed + " = math.min(__now - " + stop + ", " + d + ") / 20");
                    c.line("  if __now - " + stop + " >= " + d + " then");
                    c.line("    " + done + " = false");
                    c.line("    " + stop + " = nil");
                    c.line("    " + elapsed + " = 0");
                    c.line("  end");
                    c.line("end");
                });
        block("pulse", "Pulse", "When In turns on, Q stays on for Seconds, however long In lasts (TP).",
                List.of(PortSpec.in("In", PortType.BOOL), PortSpec.in("Seconds", PortType.NUMBER, "1"),
                        PortSpec.out("Q", PortType.BOOL)), c -> {
                    String q = c.keep("Q", "false");
                    String prev = c.keep("prev", "false");
                    String start = c.keep("start", "nil");
                    String v = c.local("v");
                    String d = c.local("d");
                    c.line("local " + v + " = " + c.boolIn("In"));
                    c.line("local " + d + " = math.max(0, " + c.in("Seconds") + " * 20)");
                    // A pulse starts only on a rising edge while none is running, so a fresh edge
                    // during a pulse does not lengthen it.
                    c.line("if " + v + " and not " + prev + " and " + start + " == nil then " + start + " = __now end");
                    c.line(prev + " = " + v);
                    // Ends the pulse once d ticks have passed. With Seconds 0, start is set and
                    // cleared in the same update, so Q never turns on.
                    c.line("if " + start + " ~= nil and __now - " + start + " >= " + d + " then " + start + " = nil end");
                    // Q is derived from start alone, so it follows the pulse timing whatever In
                    // does afterwards.
                    c.line(q + " = " + start + " ~= nil");
                });
        block("counter_up", "Count Up",
                "Counts each time Up turns on. Done is on at Preset or above; Reset goes back to 0 (CTU).",
                List.of(PortSpec.in("Up", PortType.BOOL), PortSpec.in("Reset", PortType.BOOL),
                        PortSpec.in("Preset", PortType.NUMBER, "10"),
                        PortSpec.out("Count", PortType.NUMBER), PortSpec.out("Done", PortType.BOOL)), c -> {
                    String count = c.keep("Count", "0");
                    String done = c.keep("Done", "false");
                    String prev = c.keep("prev", "false");
                    String v = c.local("v");
                    c.line("local " + v + " = " + c.boolIn("Up"));
                    // Reset wins over counting. prev is still updated during Reset, so an Up held
                    // through Reset is not counted when Reset ends.
                    c.line("if " + c.boolIn("Reset") + " then");
                    c.line("  " + count + " = 0");
                    c.line("elseif " + v + " and not " + prev + " then");
                    c.line("  " + count + " = " + count + " + 1");
                    c.line("end");
                    c.line(prev + " = " + v);
                    // Done is recomputed after the count changes, with Preset read every update.
                    // Count 10 with Preset 10 gives true, and lowering Preset to 8 keeps it true.
                    c.line(done + " = " + count + " >= " + c.in("Preset"));
                });
        block("counter_down", "Count Down",
                "Load sets Count to Preset; it counts down each time Down turns on, stopping at 0. " +
                        "Done is on at 0 (CTD).",
                List.of(PortSpec.in("Down", PortType.BOOL), PortSpec.in("Load", PortType.BOOL),
                        PortSpec.in("Preset", PortType.NUMBER, "10"),
                        PortSpec.out("Count", PortType.NUMBER), PortSpec.out("Done", PortType.BOOL)), c -> {
                    String count = c.keep("Count", "0");
                    // Done starts as "true" to match the initial Count of 0, since count <= 0
                    // already holds.
                    String done = c.keep("Done", "true");
                    String prev = c.keep("prev", "false");
                    String v = c.local("v");
                    c.line("local " + v + " = " + c.boolIn("Down"));
                    // Load and Preset are read before the if line is written, the same order SR
                    // Latch uses for its inputs.
                    String load = c.boolIn("Load"), preset = c.in("Preset");
                    c.line("if " + load + " then");
                    c.line("  " + count + " = " + preset);
                    // Load takes priority and sets Count to Preset even while Down rises. The
                    // count > 0 test stops at 0, so more Down edges leave Count at 0.
                    c.line("elseif " + v + " and not " + prev + " and " + count + " > 0 then");
                    c.line("  " + count + " = " + count + " - 1");
                    c.line("end");
                    c.line(prev + " = " + v);
                    c.line(done + " = " + count + " <= 0");
                });
        block("random", "Random", "A new random number between Min and Max each PLC tick. Use Round for whole numbers.",
                List.of(PortSpec.in("Min", PortType.NUMBER, "0"), PortSpec.in("Max", PortType.NUMBER, "1"),
                        PortSpec.out("Value", PortType.NUMBER)), c -> {
                    String value = c.keep("Value", "0");
                    // math.random() with no arguments gives a number in [0, 1), so the defaults
                    // give values from 0 up to but not including 1. Min above Max still yields
                    // values between the two, and a fresh value is drawn every update.
                    c.line(value + " = " + c.in("Min") + " + math.random() * (" + c.in("Max") + " - " + c.in("Min") + ")");
                });
    }

    // ===================================================================
    //  TEXT - pure.
    // ===================================================================
    static {
        // Lua's .. operator turns numbers into text as it joins, so "Level " joined with 7 gives
        // "Level 7".
        pure("join", "Join", TEXT_GROUP, "Two pieces of text (or values) one after the other.",
                List.of(PortSpec.in("A", PortType.TEXT), PortSpec.in("B", PortType.TEXT),
                        PortSpec.out("Text", PortType.TEXT)),
                (c, p) -> "(" + c.in("A") + " .. " + c.in("B") + ")");
        // tostring applies Lua's own number formatting to the value.
        pure("to_text", "To Text", TEXT_GROUP, "A number as text.",
                List.of(PortSpec.in("Value", PortType.NUMBER), PortSpec.out("Text", PortType.TEXT)),
                (c, p) -> "tostring(" + c.in("Value") + ")");
        // Plain == on the two values, so text "1" and the number 1 compare unequal.
        pure("text_equals", "Text Equals", TEXT_GROUP, "Whether two pieces of text are the same.",
                List.of(PortSpec.in("A", PortType.TEXT), PortSpec.in("B", PortType.TEXT),
                        PortSpec.out("Result", PortType.BOOL)),
                (c, p) -> "(" + c.in("A") + " == " + c.in("B") + ")");
        // Plain search: Find is matched as written, not as a Lua pattern.
        pure("text_contains", "Text Contains", TEXT_GROUP, "Whether Text has Find somewhere in it.",
                List.of(PortSpec.in("Text", PortType.TEXT), PortSpec.in("Find", PortType.TEXT),
                        PortSpec.out("Result", PortType.BOOL)),
                (c, p) -> "(string.find(" + c.in("Text") + ", " + c.in("Find") + ", 1, true) ~= nil)");
        pure("text_length", "Text Length", TEXT_GROUP, "How many characters a piece of text has.",
                List.of(PortSpec.in("Text", PortType.TEXT), PortSpec.out("Length", PortType.NUMBER)),
                (c, p) -> "string.len(" + c.in("Text") + ")");
        pure("text_upper", "Text Upper", TEXT_GROUP, "A piece of text in capitals.",
                List.of(PortSpec.in("Text", PortType.TEXT), PortSpec.out("Result", PortType.TEXT)),
                (c, p) -> "string.upper(" + c.in("Text") + ")");
    }

    /** Shared Lua helper functions, by name. */
    static final Map<String, String> HELPERS = Map.of(
            "__n", "function __n(x)\n  if x == nil then return 0 end\n  return x\nend",
            "__t", "function __t(x)\n  if x == nil then return \"\" end\n  return x\nend",
            "__sel", "function __sel(c, a, b)\n  if c then return a end\n  return b\nend",
            "__map", "function __map(v, a, b, c, d)\n  if a == b then return c end\n"
                    + "  return c + (v - a) * (d - c) / (b - a)\nend",
            "__memn", "function __memn(k)\n  local v = tonumber(plc.memory.get(k))\n"
                    + "  if v == nil then return 0 end\n  return v\nend",
            "__memt", "function __memt(k)\n  local v = plc.memory.get(k)\n"
                    + "  if v == nil then return \"\" end\n  return tostring(v)\nend",
            "__held", "function __held(ch, key)\n  local t = plc.create.heldItem(ch)\n"
                    + "  if t == nil then\n    if key == \"item\" then return \"\" end\n    return 0\n  end\n"
                    + "  return t[key]\nend",
            "__fluid", "function __fluid(ch, tank, key)\n  local t = plc.fluid.get(ch, tank)\n"
                    + "  if t == nil then\n    if key == \"fluid\" then return \"\" end\n    return 0\n  end\n"
                    + "  return t[key]\nend");
}
