/*
 * Shows a client-only, scrollable reference manual for writing PLC programs inside a framed panel.
 * The static SECTIONS data is flattened by buildLayout into two parallel lists, one of wrapped
 * lines and one of their vertical offsets, and it also records where each section starts and how
 * tall the content is. init sizes the panel to the window, rebuilds that layout, re-clamps the
 * scroll position and adds the Contents and Back buttons. render draws only the lines inside the
 * visible band, shifted by scrollAmount, and linkAt is the shared hit-test that drives both hover
 * highlighting and the jumps from contents lines to their sections. Scrollbar hit-testing,
 * drag-to-scroll mapping and drawing are handed to ScrollBar, and draggingScrollbar carries a drag
 * from mouse press to release.
 */
package com.welbemex.create_plc.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Reference manual for writing PLC programs. */
@OnlyIn(Dist.CLIENT)
public class PlcHelpScreen extends Screen {

    /**
     * Gap in pixels between the window edge and the panel on every side. init subtracts it twice
     * from both width and height, so a 400x240 window gives a 340x180 panel placed at (30, 30).
     */
    private static final int MARGIN = 30;
    /**
     * Every line, wrapped or not, takes exactly this many pixels. The same value sets the hit box
     * height in linkAt, places the underline in render, and sizes the wheel step in mouseScrolled,
     * which moves two lines per unit.
     */
    private static final int LINE_HEIGHT = 10;

    /** One topic: its title, what it does, and an optional short example. */
    private record Entry(String title, String description, List<String> example) {}

    /** A group of related entries under one heading. */
    private record Section(String heading, List<Entry> entries) {}

    /**
     * ENTRY_GAP is added after each banner and after every entry, including the last one of a
     * section. SECTION_GAP is added before each section banner and is already included in that
     * section's sectionY.
     */
    private static final int ENTRY_GAP = 6;
    private static final int SECTION_GAP = 10;
    /**
     * Text colours are written as 0xRRGGBB with no alpha byte. The underline fill in render uses a
     * full 0xAARRGGBB value instead.
     */
    private static final int HEADING_COLOR = 0xFFAA00;
    private static final int RULE_COLOR = 0x777777;
    private static final int TITLE_COLOR = 0xFFD966;
    private static final int DESC_COLOR = 0xCCCCCC;
    private static final int EXAMPLE_COLOR = 0x8FBF8F;
    private static final int DIVIDER_COLOR = 0x444444;
    /**
     * Contents lines use LINK_COLOR. While the cursor is over one, render swaps in
     * LINK_HOVER_COLOR and underlines it.
     */
    private static final int LINK_COLOR = 0x7FB2FF;
    private static final int LINK_HOVER_COLOR = 0xFFFFFF;

    /** One line of content in the manual. */
    private sealed interface Line permits TextLine {
        /**
         * TextLine is the only permitted kind of Line, so the unchecked (TextLine) casts in linkAt
         * and render cannot fail. Any other permitted kind would make them throw
         * ClassCastException.
         */
        int color();
    }

    /**
     * sequence holds text that is already wrapped and in visual order, so it is drawn without
     * further processing. centered centres the line within the content width. link is the SECTIONS
     * index that the line jumps to, or -1 for lines that are not links; linkAt only matches when
     * link >= 0.
     */
    private record TextLine(FormattedCharSequence sequence, int color,
                            boolean centered, int link) implements Line {}

    /**
     * The order of this list sets the contents numbering (index + 1) and the indexes into
     * sectionY. Descriptions are wrapped to the panel width, while titles and example lines are
     * drawn verbatim on single lines. An entry with an empty example list gets no example rows.
     * Text inside the examples, including the "--" remarks, is shown to the player as written and
     * is never run.
     */
    private static final List<Section> SECTIONS = List.of(
        new Section("GETTING STARTED", List.of(
            new Entry("Linking a transceiver",
                "Crouch and right-click this PLC while holding a PLC Transceiver. The chat tells you "
                    + "which channel it got. Then place the transceiver against the block you want to "
                    + "read or control: a chest, a tank, a Create machine... Your program talks to it "
                    + "by that channel number. Breaking the transceiver frees its channel. The Device "
                    + "List shows everything linked to this PLC.",
                List.of()),
            new Entry("Writing and running a program",
                "Open Edit Program, write your program and press Save. Saving restarts the program "
                    + "from the top. Anything it prints, and any error, shows on the PLC's own screen. "
                    + "The Status screen starts and stops it.",
                List.of()),
            new Entry("How fast programs run",
                "The PLC runs one line of the main program per step, and takes one step every 5 game "
                    + "ticks by default (4 steps a second). The server can change that, and the Status "
                    + "screen can override it for this PLC. So a program never lags the game, but it "
                    + "reacts slowly. To wait, use sleep. To catch short redstone pulses, use "
                    + "plc.redstone.pulses.",
                List.of()),
            new Entry("USB sticks",
                "Right-click this PLC with a USB stick to copy its program onto the stick. Crouch and "
                    + "right-click to load the stick's program into the PLC. Craft a stick on its own "
                    + "to wipe it, and rename it in an anvil.",
                List.of())
        )),
        new Section("VARIABLES & VALUES", List.of(
            new Entry("local x = 10",
                "Creates a variable called x holding the number 10. Write \"local\" the first time "
                    + "you use a variable: it keeps the variable inside the block it was made in, so "
                    + "it can't clash with the rest of the program. A variable only exists after the "
                    + "line that creates it, and stops existing when its if/while/for/function block "
                    + "ends.",
                List.of("local count = 0", "local name = \"Chest A\"", "local isOpen = false")),
            new Entry("Value types",
                "A value is a number (always a decimal, e.g. 10 or 3.5), text in quotes, true or "
                    + "false, a table, or nil. nil means \"nothing here\": a variable is nil until you "
                    + "give it a value, and many plc functions return nil when there's nothing to report.",
                List.of("local a = 3.5", "local b = \"hello\"", "local c = true", "local d = nil"))
        )),
        new Section("CONTROL FLOW", List.of(
            new Entry("if / elseif / else",
                "Runs a block only when its condition is true. Further \"elseif\" conditions are "
                    + "checked in order if the first is false, and \"else\" runs if none matched. "
                    + "elseif and else are optional. Finish with \"end\". Only false and nil count as "
                    + "false; 0 and \"\" count as true.",
                List.of("if count > 5 then", "  print(\"big\")", "elseif count > 0 then",
                    "  print(\"small\")", "else", "  print(\"zero or less\")", "end")),
            new Entry("while ... do ... end",
                "Repeats a block for as long as its condition is true, checking it again before every "
                    + "repeat. \"while true do ... end\" with a sleep inside is the usual way to keep "
                    + "checking something forever.",
                List.of("while true do", "  print(plc.inventory.usedSlots(0))", "  sleep(4)", "end")),
            new Entry("for i = 1, 10 do ... end",
                "Repeats a block a fixed number of times, counting a variable (i here, any name "
                    + "works) from the first number to the second. A third number sets the step size, "
                    + "e.g. 2 to count in twos or -1 to count down.",
                List.of("for i = 1, 5 do", "  print(i)", "end", "for i = 10, 0, -2 do",
                    "  print(i)", "end")),
            new Entry("break",
                "Leaves the nearest while or for loop straight away, skipping the rest of it.",
                List.of("while true do", "  count = count + 1", "  if count == 3 then break end", "end"))
        )),
        new Section("FUNCTIONS", List.of(
            new Entry("function / local function",
                "Defines a named, reusable block of code that takes inputs (the names in the "
                    + "parentheses) and can send a value back with \"return\". Prefer \"local "
                    + "function\". Defining a function doesn't run it; calling it by name does.",
                List.of("local function add(a, b)", "  return a + b", "end", "print(add(2, 3))   -- 5")),
            new Entry("Functions run all at once",
                "Unlike the main program, a function runs from start to finish inside a single step. "
                    + "That makes it quick, but it can't use sleep, and a loop inside a function that "
                    + "never ends stops the program with an error. Keep waiting loops in the main "
                    + "program and call functions from them.",
                List.of()),
            new Entry("return",
                "Sends a value back out of the function and stops it there. A function with no return "
                    + "gives back nil. A return in the main program stops the whole program.",
                List.of("local function double(x)", "  return x * 2", "end"))
        )),
        new Section("OPERATORS", List.of(
            new Entry("Arithmetic & text",
                "+ add, - subtract, * multiply, / divide, % remainder, ^ power. The .. operator "
                    + "joins two values into one piece of text, turning numbers into text for you.",
                List.of("local total = price * 1.2", "local msg = \"channel \" .. 3")),
            new Entry("Comparing & combining",
                "== equal, ~= not equal, < less than, <= less or equal, > greater than, >= greater "
                    + "or equal. Combine conditions with \"and\" and \"or\", and flip one with "
                    + "\"not\". # in front of text or a list gives its length.",
                List.of("if count > 0 and count < 10 then", "  print(\"in range\")", "end"))
        )),
        new Section("TABLES", List.of(
            new Entry("local t = {}",
                "A table groups several values under one name. Give it named fields with a dot (t.x) "
                    + "or square brackets (t[\"x\"]); both reach the same field.",
                List.of("local t = {}", "t.x = 10", "t[\"y\"] = 20", "print(t.x + t.y)   -- 30")),
            new Entry("Lists",
                "Values written inside {} without names become a list, numbered from 1. # gives how "
                    + "many there are, so a for loop can go through them all. A list of channel "
                    + "numbers is a handy way to treat several machines the same way.",
                List.of("local CHESTS = {3, 4, 7}", "for i = 1, #CHESTS do",
                    "  print(plc.inventory.usedSlots(CHESTS[i]))", "end")),
            new Entry("for k, v in pairs(t)",
                "Goes through every entry of a table, in the order they were added. ipairs goes "
                    + "through a list instead: 1, 2, 3... stopping at the first gap. This is how to "
                    + "go through plc.inventory.list, whose gaps are the empty slots. The loop works "
                    + "from a copy, so it's safe to change the table inside it. These two are the "
                    + "only things for ... in works with.",
                List.of("for slot, s in pairs(plc.inventory.list(0)) do", "  print(slot .. \": \" .. s.item)",
                    "end", "for i, ch in ipairs({3, 4, 7}) do", "  print(plc.redstone.read(ch))", "end")),
            new Entry("table.insert / remove / concat",
                "insert adds to the end of a list, or at a position. remove takes out the last entry, "
                    + "or the one at a position, and gives it back. concat joins a list of text or "
                    + "numbers into one piece of text.",
                List.of("local t = {}", "table.insert(t, \"a\")", "table.insert(t, 1, \"b\")",
                    "print(table.concat(t, \", \"))   -- b, a", "local last = table.remove(t)"))
        )),
        new Section("TEXT", List.of(
            new Entry("string.len / upper / lower",
                "How many characters text has, and the text in capitals or lower case.",
                List.of("print(string.upper(\"coal\"))   -- COAL")),
            new Entry("string.sub(text, from, to)",
                "Part of the text, counting characters from 1. A negative number counts back from "
                    + "the end. Leave out to and it runs to the end.",
                List.of("string.sub(\"minecraft:coal\", 11)   -- coal", "string.sub(\"hello\", -2)   -- lo")),
            new Entry("string.find(text, find, from)",
                "The position where find first appears, or nil if it doesn't. It looks for exactly "
                    + "that text: Lua's pattern characters mean nothing special here.",
                List.of("if string.find(s.item, \"ingot\") then print(\"an ingot\") end")),
            new Entry("string.rep(text, times)",
                "The text repeated. The result can be up to 65536 characters.",
                List.of("print(string.rep(\"-\", 20))")),
            new Entry("string.format(format, ...)",
                "Fills values into text: %d a whole number, %f a decimal (%.1f for one place), "
                    + "%s text, %x hex, %% a percent sign. A width pads it, so %3d takes at least 3 "
                    + "characters.",
                List.of("print(string.format(\"%s: %d (%.1f%%)\", \"coal\", 12, 44.25))"))
        )),
        new Section("BUILT-IN FUNCTIONS", List.of(
            new Entry("print(...)",
                "Shows text on the PLC's screen, newest line at the bottom. Pass several values to "
                    + "show them side by side.",
                List.of("print(\"hello\")", "print(\"count is\", count)")),
            new Entry("sleep(steps)",
                "Waits that many steps before the next line. At the default speed sleep(4) is about "
                    + "one second. Write it as its own line in the main program (inside loops and ifs "
                    + "is fine), not inside a function or as part of another expression. An empty "
                    + "loop does not wait at all; sleep is the way to pause.",
                List.of("plc.redstone.write(0, 15)", "sleep(4)", "plc.redstone.write(0, 0)")),
            new Entry("tostring(v) / tonumber(v)",
                "tostring turns any value into text, which is handy for printing something that might "
                    + "be nil. tonumber turns text into a number, or gives nil if it isn't one.",
                List.of("print(\"filter: \" .. tostring(plc.inventory.filterItem(0)))",
                    "local n = tonumber(\"42\")")),
            new Entry("type(v)",
                "What kind of value this is: \"number\", \"string\", \"boolean\", \"table\", "
                    + "\"function\" or \"nil\".",
                List.of("if type(x) == \"number\" then print(x + 1) end")),
            new Entry("math.floor / ceil / abs / max / min",
                "floor rounds down, ceil rounds up, abs drops the minus sign, and max/min give the "
                    + "largest or smallest of the numbers passed in.",
                List.of("math.floor(3.7)      -- 3", "math.ceil(3.2)       -- 4", "math.max(1, 5, 2)    -- 5")),
            new Entry("math.sqrt / sin / cos / fmod / pi / huge",
                "Square root, sine and cosine (in radians), and the remainder of a division with "
                    + "fmod(a, b). pi and huge are values, not functions: huge is bigger than any "
                    + "other number.",
                List.of("math.sqrt(16)       -- 4", "math.sin(math.pi / 2)  -- 1")),
            new Entry("math.random(min, max)",
                "With no numbers, a random decimal from 0 up to (not including) 1. With one, a whole "
                    + "number from 1 to that. With two, a whole number from min to max.",
                List.of("local d6 = math.random(6)", "if math.random() < 0.5 then print(\"heads\") end"))
        )),
        new Section("THE PLC ITSELF", List.of(
            new Entry("plc.memory.set(key, value) / get(key)",
                "Keeps a number, text or true/false under a name, surviving restarts and reloads, "
                    + "where ordinary variables start over. Set it to nil to remove it. set gives "
                    + "false if it can't keep it: other kinds of value (a table), names over 64 "
                    + "characters, text over 1024, or more than 256 names. It belongs to this PLC and "
                    + "goes when the PLC is broken.",
                List.of("local runs = (plc.memory.get(\"runs\") or 0) + 1", "plc.memory.set(\"runs\", runs)",
                    "print(\"run number \" .. runs)")),
            new Entry("plc.isConnected(channel)",
                "true if the channel has a transceiver or rail linked and its chunk is loaded. Other "
                    + "functions give nil or 0 for a device that's out of reach, which can look like "
                    + "an empty chest; this tells the two apart.",
                List.of("if not plc.isConnected(0) then print(\"chest offline\") end")),
            new Entry("plc.ticks()",
                "How many PLC ticks the program has run since it started. One PLC tick is one step: "
                    + "5 game ticks unless the tick throttle has been changed.",
                List.of("print(plc.ticks())"))
        )),
        new Section("TRANSCEIVERS: INVENTORY", List.of(
            new Entry("About the plc.* functions",
                "Every plc.* function takes a transceiver's channel number first, and works on the "
                    + "block that transceiver is mounted against. They're grouped into plc.inventory, "
                    + "plc.redstone, plc.kinetic and plc.fluid. Most give nil when the block doesn't "
                    + "have that kind of thing, or the channel isn't linked.",
                List.of()),
            new Entry("plc.inventory.size(channel)",
                "Total number of slots, or nil if the block has no inventory.",
                List.of("local slots = plc.inventory.size(0)")),
            new Entry("plc.inventory.usedSlots(channel) / freeSlots(channel)",
                "How many slots have something in them, and how many are empty.",
                List.of("if plc.inventory.freeSlots(0) == 0 then", "  print(\"full\")", "end")),
            new Entry("plc.inventory.get(channel, slot)",
                "One slot's contents as {item=\"minecraft:iron_ingot\", count=32}, or nil if it's "
                    + "empty. Slots are numbered from 1.",
                List.of("local s = plc.inventory.get(0, 1)", "if s then print(s.count .. \" \" .. s.item) end")),
            new Entry("plc.inventory.list(channel)",
                "Every slot that has something in it, as a table keyed by slot number. Empty slots "
                    + "are simply missing. Each line of a loop takes a step, so going through every "
                    + "slot of a big inventory is slow; count, findItem and usedSlots answer most "
                    + "questions in one go.",
                List.of("local items = plc.inventory.list(0)", "for i = 1, plc.inventory.size(0) do",
                    "  if items[i] then print(i .. \": \" .. items[i].item) end", "end")),
            new Entry("plc.inventory.count(channel, itemId)",
                "How many of one item there are in total, across every slot.",
                List.of("local iron = plc.inventory.count(0, \"minecraft:iron_ingot\")")),
            new Entry("plc.inventory.findItem(channel, itemId)",
                "The first slot holding that item, or nil if there's none.",
                List.of("local slot = plc.inventory.findItem(0, \"minecraft:diamond\")")),
            new Entry("plc.inventory.total(channel)",
                "How many items there are in total, of every kind.",
                List.of("print(plc.inventory.total(0))")),
            new Entry("plc.inventory.isFull(channel) / isEmpty(channel)",
                "isFull: every slot holds all it can. isEmpty: there is an inventory with nothing "
                    + "in it. Both give false if there's no inventory at all.",
                List.of("if plc.inventory.isFull(0) then plc.redstone.write(1, 0) end")),
            new Entry("plc.inventory.hasTag(channel, slot, tag)",
                "Whether the item in a slot has an item tag, written c:ingots or #c:ingots. It "
                    + "catches a whole family of items without naming each one.",
                List.of("if plc.inventory.hasTag(0, 1, \"#c:ingots\") then", "  print(\"an ingot\")", "end")),
            new Entry("plc.inventory.filterItem(channel)",
                "The item set in a Create filter slot (funnel, chute, saw, smart pipe...), or nil if "
                    + "none is set.",
                List.of("print(tostring(plc.inventory.filterItem(0)))")),
            new Entry("plc.inventory.setFilter(channel, itemId)",
                "Sets a Create filter slot, just like putting the item in by hand. Pass nil to clear "
                    + "it. Gives back the filter afterwards (\"\" when cleared), or nil if the block "
                    + "has no filter slot or won't take that item. A smart fluid pipe only takes "
                    + "items that hold a fluid, like a water bucket. On a saw, the filter picks which "
                    + "recipe it uses.",
                List.of("plc.inventory.setFilter(0, \"minecraft:iron_ingot\")", "plc.inventory.setFilter(0, nil)   -- clear"))
        )),
        new Section("TRANSCEIVER RAIL", List.of(
            new Entry("About the Transceiver Rail",
                "A cart station: a straight rail with a transceiver built in. Link it like a "
                    + "transceiver, using the same channels. While it's off, it holds any cart at its "
                    + "centre. plc.redstone.write(channel, 15) turns it on, which sends carts off in "
                    + "the direction its arrows point. That starts as the way you were facing when you "
                    + "placed it, and plc.cart.setDirection changes it. Only your program powers it, "
                    + "not placed redstone. plc.inventory.* reads the chest of the cart on the rail, "
                    + "or gives nil and 0 when there's no cart. A cart going through a powered rail "
                    + "is only there for a moment, so keep the rail off to read one.",
                List.of("while true do", "  if plc.cart.present(0) then",
                    "    print(plc.inventory.count(0, \"minecraft:coal\"))",
                    "    plc.redstone.write(0, 15)", "    while plc.cart.present(0) do sleep(1) end",
                    "    plc.redstone.write(0, 0)", "  end", "  sleep(1)", "end")),
            new Entry("Unloading into a hopper",
                "Put the rail on top of a hopper: while it holds a cart, the hopper empties the "
                    + "cart's chest, as it would under any rail. Send the cart off once it's empty. "
                    + "Walkers aren't blocked by the rail or its transceiver: like any rail, it has "
                    + "no collision.",
                List.of("if plc.cart.present(0) and plc.inventory.isEmpty(0) then",
                    "  plc.redstone.write(0, 15)", "  while plc.cart.present(0) do sleep(1) end",
                    "  plc.redstone.write(0, 0)", "end")),
            new Entry("plc.cart.present(channel)",
                "True if a cart is on the rail. Any kind of cart counts.",
                List.of("if plc.cart.present(0) then print(\"cart here\") end")),
            new Entry("plc.cart.type(channel)",
                "The kind of cart on the rail, or nil if there isn't one.",
                List.of("if plc.cart.type(0) == \"minecraft:chest_minecart\" then",
                    "  print(\"chest cart\")", "end")),
            new Entry("plc.cart.passed(channel)",
                "How many carts have arrived since the rail was placed. Comparing two readings tells "
                    + "you a cart came through, even one too quick to see with plc.cart.present.",
                List.of("local carts = plc.cart.passed(0)")),
            new Entry("plc.cart.direction(channel)",
                "Which way the rail sends carts: \"north\", \"south\", \"east\" or \"west\". Gives "
                    + "nil if the channel isn't a Transceiver Rail.",
                List.of("print(plc.cart.direction(0))")),
            new Entry("plc.cart.setDirection(channel, direction)",
                "Sets which way the rail sends carts, and turns its arrows to match. A rail only "
                    + "runs two ways, so an east-west rail takes \"east\" or \"west\". Gives back the "
                    + "direction, or nil if it doesn't run along the track (nothing changes then). "
                    + "Set it before powering the rail.",
                List.of("if plc.inventory.count(0, \"minecraft:coal\") > 0 then",
                    "  plc.cart.setDirection(0, \"east\")", "else", "  plc.cart.setDirection(0, \"west\")",
                    "end", "plc.redstone.write(0, 15)"))
        )),
        new Section("TRANSCEIVERS: REDSTONE", List.of(
            new Entry("plc.redstone.write(channel, value)",
                "Sends a redstone signal from 0 (off) to 15 (full) into the block the transceiver "
                    + "is mounted on, and only that block: nothing else nearby gets powered, and no "
                    + "dust is needed. It stays at that value until the program changes it. Works on "
                    + "anything redstone controls: lamps, hoppers, dispensers, crafters, Create "
                    + "clutches, gearshifts, funnels...",
                List.of("plc.redstone.write(0, 15)   -- on", "plc.redstone.write(0, 0)    -- off")),
            new Entry("plc.redstone.write(channel, value, option)",
                "\"lever\" makes the transceiver act like a real lever: it powers everything around "
                    + "it, including dust and repeaters, and strongly powers the block it's on, so "
                    + "that block passes the signal on too. \"sealed\", or leaving it out, goes back "
                    + "to the normal output above. While a transceiver gives a lever signal, "
                    + "plc.redstone.read and pulses on it also see that signal. On a Transceiver "
                    + "Rail the option is the direction to send carts, such as \"east\". write gives "
                    + "true, or false with nothing changed if the channel isn't linked or it can't do "
                    + "that option.",
                List.of("plc.redstone.write(0, 15, \"lever\")", "plc.redstone.write(1, 15, \"east\")   -- a rail")),
            new Entry("plc.redstone.comparator(channel)",
                "What a comparator would read from the mounted block (0-15): how full a chest is, a "
                    + "composter's level, and so on. 0 if it doesn't give a reading.",
                List.of("print(plc.redstone.comparator(0))")),
            new Entry("plc.redstone.read(channel)",
                "The redstone signal strength (0-15) reaching the transceiver itself, e.g. from a "
                    + "daylight detector or comparator it's mounted on.",
                List.of("if plc.redstone.read(0) > 0 then", "  print(\"powered\")", "end")),
            new Entry("plc.redstone.blockPowered(channel)",
                "true or false: is the block the transceiver is mounted on being powered?",
                List.of("if plc.redstone.blockPowered(0) then", "  print(\"on\")", "end")),
            new Entry("plc.redstone.pulses(channel)",
                "How many times the signal at the transceiver has switched on, in total. The "
                    + "transceiver counts them itself, so even a 1-tick pulse (a Redstone Contact "
                    + "passing by) is never missed, however slowly the program runs. Compare two "
                    + "readings to see how many happened in between.",
                List.of("local last = plc.redstone.pulses(0)", "while true do",
                    "  local now = plc.redstone.pulses(0)", "  if now > last then print((now - last) .. \" new\") end",
                    "  last = now", "  sleep(4)", "end"))
        )),
        new Section("TRANSCEIVERS: KINETIC", List.of(
            new Entry("plc.kinetic.speed(channel)",
                "Rotation speed in RPM (negative means the other direction), or nil if the block "
                    + "doesn't rotate.",
                List.of("print(plc.kinetic.speed(0))")),
            new Entry("plc.kinetic.stress(channel) / stressCapacity(channel)",
                "How much stress the block's rotating network is under, and how much it can take. If "
                    + "stress goes over capacity, the network is overstressed.",
                List.of("if plc.kinetic.stress(0) > plc.kinetic.stressCapacity(0) then",
                    "  print(\"overstressed\")", "end")),
            new Entry("plc.kinetic.overstressed(channel)",
                "true if the block's rotating network is under more stress than it can take, or nil "
                    + "if the block isn't in one.",
                List.of("if plc.kinetic.overstressed(0) then print(\"overstressed\") end")),
            new Entry("plc.kinetic.spin(channel)",
                "Which way the block is spinning: 1 or -1, 0 when it's still, nil if it doesn't "
                    + "rotate.",
                List.of("print(plc.kinetic.spin(0))")),
            new Entry("plc.kinetic.setSpeed(channel, rpm)",
                "Sets a Rotation Speed Controller or Creative Motor, just like adjusting it with a "
                    + "wrench. Negative reverses it. Gives back the RPM actually set (kept within the "
                    + "block's own limits), or nil if the block has no speed setting. On a speed "
                    + "controller, plc.kinetic.speed reads the shaft going in, not the speed it sets.",
                List.of("plc.kinetic.setSpeed(0, 64)", "plc.kinetic.setSpeed(0, -128)  -- reverse"))
        )),
        new Section("TRANSCEIVERS: FLUID", List.of(
            new Entry("plc.fluid.tankCount(channel)",
                "How many tanks the block has, or nil if it holds no fluid.",
                List.of("print(plc.fluid.tankCount(0))")),
            new Entry("plc.fluid.get(channel, tank)",
                "One tank's contents as {fluid=\"minecraft:water\", amount=1000, capacity=4000}, in "
                    + "millibuckets (1000 = one bucket), or nil if that tank is empty. Tanks are "
                    + "numbered from 1.",
                List.of("local f = plc.fluid.get(0, 1)", "if f then",
                    "  print(f.fluid .. \": \" .. f.amount .. \"/\" .. f.capacity)", "end")),
            new Entry("plc.fluid.amount(channel, fluidId)",
                "How many millibuckets of one fluid there are, across every tank.",
                List.of("print(plc.fluid.amount(0, \"minecraft:lava\"))")),
            new Entry("plc.fluid.percent(channel)",
                "How full the block's tanks are together, from 0 to 100, or nil if it has none.",
                List.of("if plc.fluid.percent(0) > 90 then plc.redstone.write(1, 15) end"))
        )),
        new Section("TRANSCEIVERS: THE BLOCK", List.of(
            new Entry("plc.block.id(channel)",
                "The id of the block the transceiver is mounted on.",
                List.of("print(plc.block.id(0))   -- minecraft:lever")),
            new Entry("plc.block.get(channel, property)",
                "One property of that block, as F3 shows it: true/false, a number, or text. nil if "
                    + "it has no property by that name. Read-only.",
                List.of("print(plc.block.get(0, \"facing\"))", "print(plc.block.get(1, \"level\"))")),
            new Entry("plc.energy.stored(channel) / capacity(channel)",
                "Forge Energy in the block, for mods that use it. nil if it doesn't store any.",
                List.of("print(plc.energy.stored(0))"))
        )),
        new Section("WORLD", List.of(
            new Entry("plc.world.time()",
                "The world's game time in ticks (20 a second). It only counts up, so the difference "
                    + "between two readings is how long passed.",
                List.of("local start = plc.world.time()", "-- later:",
                    "print((plc.world.time() - start) / 20 .. \" seconds\")")),
            new Entry("plc.world.isDay()",
                "true in the daytime, false at night.",
                List.of("if plc.world.isDay() then plc.redstone.write(0, 0) end")),
            new Entry("plc.world.isRaining() / isThundering()",
                "true while it's raining or thundering. Thunder counts as rain too.",
                List.of("if plc.world.isRaining() then print(\"wet\") end")),
            new Entry("plc.world.day() / moonPhase()",
                "Which day it is, counting from 0, and the moon's phase: 0 is full, 4 is new.",
                List.of("print(\"day \" .. plc.world.day())"))
        )),
        new Section("CREATE MACHINES", List.of(
            new Entry("What works with what",
                "Rotation Speed Controller, Creative Motor: setSpeed. Clutch, Gearshift: "
                    + "redstone.write. Funnels, Smart Chute: redstone.write turns them off, setFilter "
                    + "picks the item. Mechanical Saw: setFilter picks the recipe. Smart Fluid Pipe: "
                    + "setFilter with a fluid item. Packager, Re-Packager: redstone.write triggers "
                    + "them. Redstone Contact: redstone.pulses. Tanks, Item Drain, Vault, Stock "
                    + "Ticker: read with plc.fluid or plc.inventory. Anything that rotates: "
                    + "plc.kinetic.speed and stress.",
                List.of()),
            new Entry("plc.create.heatLevel(channel)",
                "A Blaze Burner's heat: \"none\", \"smouldering\", \"fading\", \"kindled\" or "
                    + "\"seething\". nil for any other block.",
                List.of("if plc.create.heatLevel(0) == \"smouldering\" then print(\"feed me\") end")),
            new Entry("plc.create.heldItem(channel)",
                "The item on a depot or belt, as {item=\"minecraft:iron_ingot\", count=1}, or nil if "
                    + "there isn't one.",
                List.of("local h = plc.create.heldItem(0)", "if h then print(h.item) end")),
            new Entry("Not supported yet",
                "Mechanical Pump direction, Fluid Valve (Create only opens it by rotation; put a "
                    + "Clutch on its shaft and switch that), and the Adjustable Chain Gearshift (a "
                    + "signal can push it past 256 RPM and break it).",
                List.of())
        )),
        new Section("COMMENTS", List.of(
            new Entry("-- a comment",
                "Everything after -- on a line is ignored when the program runs. Use it to leave "
                    + "notes about what the code is for.",
                List.of("-- this line does nothing", "local x = 5   -- start at five"))
        ))
    );

    /**
     * The screen that Back and onClose return to.
     */
    private final Screen parent;

    /**
     * Panel geometry in screen pixels. init recomputes it from the current window size each time
     * it runs.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    /**
     * The band where scrolled content is visible: 26 pixels below the panel top leaves room for
     * the title, and 30 pixels above the panel bottom leaves room for the buttons. For a
     * 180-pixel-tall panel at y 30, the band runs from 56 to 180, which is 124 pixels.
     */
    private int listTop, listBottom;
    /**
     * Pixels of content scrolled off the top, kept between 0 and maxScroll(). It is a double
     * because wheel steps and drag mapping produce fractional values, and it is truncated to int
     * only where lines are positioned.
     */
    private double scrollAmount;
    /**
     * Set by a left press on the scrollbar track and cleared by a left release. While it is set,
     * every drag event re-maps the cursor y to a scroll position.
     */
    private boolean draggingScrollbar;
    /** Wrapped content, in order; each entry sits lineY pixels below the top of the scrolled area. */
    private final List<Line> lines = new ArrayList<>();
    /**
     * Parallel to lines: index i of each list describes the same row. Every place that adds to one
     * list adds to the other right away, which keeps both lists the same length.
     */
    private final List<Integer> lineY = new ArrayList<>();
    /** Where each section starts in the scrolled content, so contents links can jump to it. */
    private final int[] sectionY = new int[SECTIONS.size()];
    /**
     * Total height of the scrolled content in pixels. It is the y that buildLayout ends on, after
     * the gap that follows the final entry.
     */
    private int contentHeight;

    /**
     * Only the parent and title are set here. The window size and font are only available once the
     * screen is initialised, so all layout waits for init.
     */
    public PlcHelpScreen(Screen parent) {
        super(Component.translatable("screen.create_plc.plc.help"));
        this.parent = parent;
    }

    /**
     * Runs when the screen opens and again on every resize, so all geometry comes from the current
     * width and height. Geometry is computed first because buildLayout wraps text to panelWidth.
     */
    @Override
    protected void init() {
        panelX = MARGIN;
        panelY = MARGIN;
        panelWidth = width - MARGIN * 2;
        panelHeight = height - MARGIN * 2;
        listTop = panelY + 26;
        listBottom = panelY + panelHeight - 30;

        // This must come after the panel size is known and before the clamp, because maxScroll()
        // reads the contentHeight that this call produces.
        buildLayout();
        // A resize can shrink maxScroll below the current scroll, so it is clamped again.
        scrollAmount = Mth.clamp(scrollAmount, 0, maxScroll());

        // The buttons sit 24 pixels above the panel bottom, inside the 30-pixel strip below
        // listBottom. The two 100-pixel buttons are placed 8 pixels apart on either side of the
        // panel's horizontal centre.
        int buttonY = panelY + panelHeight - 24;
        int buttonWidth = 100;
        int centerX = panelX + panelWidth / 2;
        // The contents list is the first thing in the content, so scrolling to 0 brings it back
        // into view.
        addRenderableWidget(Button.builder(Component.translatable("screen.create_plc.plc.help_contents"),
            button -> scrollAmount = 0)
            .bounds(centerX - buttonWidth - 4, buttonY, buttonWidth, 20)
            .build());
        // Returns to the parent screen, the same as onClose does.
        addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, button -> minecraft.setScreen(parent))
            .bounds(centerX + 4, buttonY, buttonWidth, 20).build());
    }

    /** Wraps all content to the panel width and records each line's vertical position. */
    private void buildLayout() {
        // init calls this again on every resize, so both lists are emptied first; otherwise the
        // content would be appended a second time. sectionY needs no clearing because every slot
        // is overwritten below.
        lines.clear();
        lineY.clear();

        // Leaves 10 pixels on each side of the panel. This matches left = panelX + 10 and
        // contentWidth = panelWidth - 20 in render.
        int wrapWidth = panelWidth - 20;
        // The width is floored at 1 so that the two divisions below can never divide by zero.
        int dashWidth = Math.max(1, font.width("="));
        // Holds enough '=' characters to span the wrap width, with at least 4. If '=' were 6
        // pixels wide and wrapWidth were 320, that would be 320 / 6 = 53 characters.
        String rule = "=".repeat(Math.max(4, wrapWidth / dashWidth));
        // Each "- " pair is counted as four dash widths, with at least 2 pairs. With the same
        // numbers as above that gives 320 / 24 = 13 pairs.
        String thinRule = "- ".repeat(Math.max(2, wrapWidth / (dashWidth * 4)));

        // y is a pixel offset from the top of the scrolled content, not a screen coordinate. Each
        // addPlain call returns it advanced by one LINE_HEIGHT.
        int y = 0;
        y = addPlain(rule, RULE_COLOR, false, y);
        y = addPlain("CONTENTS", HEADING_COLOR, true, y);
        y = addPlain(rule, RULE_COLOR, false, y);
        y += ENTRY_GAP;

        // Contents: each numbered section name links to its section.
        for (int index = 0; index < SECTIONS.size(); index++) {
            // Contents labels are indented and numbered from 1, and they are not wrapped. They are
            // built here instead of through addPlain because each one must carry its section index
            // as the link.
            String label = "   " + (index + 1) + ". " + SECTIONS.get(index).heading();
            lines.add(new TextLine(Component.literal(label).getVisualOrderText(), LINK_COLOR, false, index));
            lineY.add(y);
            y += LINE_HEIGHT;
        }

        // Lays out each section in SECTIONS order. Because of this, sectionIndex matches the link
        // index given to the contents line for the same section.
        for (int sectionIndex = 0; sectionIndex < SECTIONS.size(); sectionIndex++) {
            Section section = SECTIONS.get(sectionIndex);
            y += SECTION_GAP;
            // The offset is recorded after the gap but before the top rule. Scrolling to sectionY
            // therefore puts the section's banner at the very top of the visible band.
            sectionY[sectionIndex] = y;

            y = addPlain(rule, RULE_COLOR, false, y);
            y = addPlain(section.heading(), HEADING_COLOR, true, y);
            y = addPlain(rule, RULE_COLOR, false, y);
            y += ENTRY_GAP;

            // Thin dividers go between entries only, so the first entry under a banner gets none.
            boolean firstEntry = true;
            for (Entry entry : section.entries()) {
                if (!firstEntry) {
                    y = addPlain(thinRule, DIVIDER_COLOR, false, y);
                }
                firstEntry = false;
                y = addPlain(">> " + entry.title(), TITLE_COLOR, false, y);
                // font.split breaks the description into rows no wider than wrapWidth. Each row
                // becomes its own non-link line one LINE_HEIGHT below the previous one, so a long
                // description can take several rows.
                for (FormattedCharSequence line
                    : font.split(Component.literal(entry.description()), wrapWidth)) {
                    lines.add(new TextLine(line, DESC_COLOR, false, -1));
                    lineY.add(y);
                    y += LINE_HEIGHT;
                }
                // Example lines are indented three spaces and are not wrapped.
                for (String exampleLine : entry.example()) {
                    y = addPlain("   " + exampleLine, EXAMPLE_COLOR, false, y);
                }
                y += ENTRY_GAP;
            }
        }
        // y now includes the trailing ENTRY_GAP of the last entry.
        contentHeight = y;
    }

    /**
     * Appends one unwrapped, non-link line at offset y and returns the offset for the next line,
     * so callers can chain calls as y = addPlain(..., y).
     */
    private int addPlain(String text, int color, boolean centered, int y) {
        lines.add(new TextLine(Component.literal(text).getVisualOrderText(), color, centered, -1));
        lineY.add(y);
        return y + LINE_HEIGHT;
    }

    /**
     * Content height minus the visible band, never below 0. For 2000 pixels of content in a
     * 124-pixel band, the result is 1876. Content that fits in the band gives 0, which turns off
     * wheel scrolling and scrollbar dragging.
     */
    private int maxScroll() {
        return Math.max(0, contentHeight - (listBottom - listTop));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = maxScroll();
        if (maxScroll > 0) {
            // A positive scrollY, which is the wheel turned up, lowers scrollAmount and moves
            // toward the top. Each unit is 20 pixels, so from 100 one notch up gives 80. The
            // result is clamped to the 0..maxScroll range.
            scrollAmount = Mth.clamp(scrollAmount - scrollY * LINE_HEIGHT * 2, 0, maxScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scrollbar is tested before the links. A left press on the track starts a drag and
        // also jumps the scroll position to the cursor right away.
        if (button == 0 && maxScroll() > 0
                && ScrollBar.isOverTrack(mouseX, mouseY, panelX, panelWidth, listTop, listBottom)) {
            draggingScrollbar = true;
            scrollAmount = ScrollBar.dragToScroll(mouseY, listTop, listBottom, contentHeight, maxScroll());
            return true;
        }
        // Clicking a contents line jumps to its section.
        TextLine link = linkAt(mouseX, mouseY);
        if (button == 0 && link != null) {
            // Sections near the end may start below maxScroll, so the target is clamped. For
            // example, a sectionY of 1950 with maxScroll 1876 becomes 1876, which shows that
            // section but not at the top of the band.
            scrollAmount = Mth.clamp(sectionY[link.link()], 0, maxScroll());
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The contents line under the cursor, or null when it isn't over one. */
    private TextLine linkAt(double mouseX, double mouseY) {
        // Rows scrolled outside the visible band are hidden by the scissor in render. This check
        // keeps them from being hovered or clicked.
        if (mouseY < listTop || mouseY >= listBottom) {
            return null;
        }
        // The hit box starts at the same left edge render draws from. It is as wide as the line's
        // text and one LINE_HEIGHT tall.
        int left = panelX + 10;
        // The screen y of the content's top edge. Adding a line's offset gives its on-screen y,
        // the same way render does.
        int top = listTop - (int) scrollAmount;
        // This scans every line and returns the first link row under the cursor, so rows without a
        // link never match. It runs once per frame from render and once per click.
        for (int index = 0; index < lines.size(); index++) {
            TextLine line = (TextLine) lines.get(index);
            int y = top + lineY.get(index);
            if (line.link() >= 0 && mouseY >= y && mouseY < y + LINE_HEIGHT
                    && mouseX >= left && mouseX < left + font.width(line.sequence())) {
                return line;
            }
        }
        return null;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // No button check is needed because only a left press sets the flag. The drag keeps
        // tracking the cursor even after it leaves the track.
        if (draggingScrollbar) {
            scrollAmount = ScrollBar.dragToScroll(mouseY, listTop, listBottom, contentHeight, maxScroll());
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only a left release ends a drag, and that release is consumed so it does not reach other
        // handlers.
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: background, panel and title first, then the clipped content, then
        // the scrollbar, and finally the buttons on top.
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        GuiPanel.draw(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        // The title is centred on the window width, which is also the panel centre because the
        // margins are equal on both sides.
        guiGraphics.drawCenteredString(font, title, width / 2, panelY + 8, 0xFFFFFF);

        // Clips everything to the visible band, so rows that are partly above listTop or below
        // listBottom are cut off at the band edges.
        guiGraphics.enableScissor(panelX, listTop, panelX + panelWidth, listBottom);
        int left = panelX + 10;
        int contentWidth = panelWidth - 20;
        int top = listTop - (int) scrollAmount;
        // Hover is worked out once per frame with the same hit-test that clicks use, so the
        // highlighted line is always the one a click would follow.
        TextLine hovered = linkAt(mouseX, mouseY);
        for (int index = 0; index < lines.size(); index++) {
            int y = top + lineY.get(index);
            // Skips rows that lie entirely outside the band. With listTop at 56, a row at y 40
            // ends at 50 and is skipped, while a row at y 50 ends at 60, so it is drawn and the
            // scissor clips it.
            if (y + LINE_HEIGHT < listTop || y > listBottom) {
                continue;
            }
            TextLine line = (TextLine) lines.get(index);
            int x = left;
            // Centring uses the text's pixel width. The max(0, ...) keeps text that is wider than
            // the content area starting at the left edge instead of to the left of it.
            if (line.centered()) {
                x = left + Math.max(0, (contentWidth - font.width(line.sequence())) / 2);
            }
            // linkAt returns the actual element from lines, so an identity comparison is enough to
            // spot the hovered row.
            int color = (line == hovered) ? LINK_HOVER_COLOR : line.color();
            guiGraphics.drawString(font, line.sequence(), x, y, color, false);
            if (line == hovered) {
                // Underline the hovered link.
                guiGraphics.fill(x, y + LINE_HEIGHT - 1, x + font.width(line.sequence()), y + LINE_HEIGHT, 0xFFFFFFFF);
            }
        }
        guiGraphics.disableScissor();

        // Drawn after the scissor is turned off, so the scrollbar is not clipped to the content
        // band.
        ScrollBar.draw(guiGraphics, panelX, panelWidth, listTop, listBottom, contentHeight, maxScroll(), scrollAmount);

        // This render never calls super.render, so the buttons added in init are only drawn
        // because of this loop.
        for (Renderable renderable : renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
