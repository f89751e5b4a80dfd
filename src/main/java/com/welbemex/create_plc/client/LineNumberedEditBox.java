package com.welbemex.create_plc.client;

import com.welbemex.create_plc.lua.Lexer;
import com.welbemex.create_plc.lua.LuaSyntaxException;
import com.welbemex.create_plc.lua.Parser;
import com.welbemex.create_plc.lua.Token;
import com.welbemex.create_plc.lua.TokenType;
import com.welbemex.create_plc.lua.ast.Stat;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.MultilineTextField;
import net.minecraft.client.gui.components.Whence;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * {@link MultiLineEditBox} with Lua syntax highlighting and a Tab-accepted
 * completion ghost.
 */
@OnlyIn(Dist.CLIENT)
public class LineNumberedEditBox extends MultiLineEditBox {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Row pitch in pixels. The highlight rows, the ghost row and getLineCount all use it, so
     * highlighted text and the ghost land on the same rows.
     */
    private static final int LINE_HEIGHT = 9;
    private static final int GHOST_COLOR = 0x808080;
    private static final int KEYWORD_COLOR = 0xCC7832;
    private static final int STRING_COLOR = 0x6A8759;
    private static final int NUMBER_COLOR = 0x6897BB;
    /** Same gray as {@link #GHOST_COLOR}, reused for {@code -- comments}. */
    private static final int COMMENT_COLOR = 0x808080;

    /** Completion candidates taken from the names in the buffer. Rebuilt by {@link #updateCandidatesIfNeeded} when the text changes. */
    private List<String> dynamicCandidates = List.of();

    private static final List<String> STATIC_CANDIDATES = List.of(
            "and", "or", "not", "nil", "true", "false",
            "if", "then", "elseif", "else", "end",
            "while", "do", "for", "in", "function", "local", "return", "break",
            "print", "tostring", "tonumber", "type", "pairs", "ipairs",
            "math", "string", "table", "plc", "sleep");

    /**
     * Hardcoded child-name lists for tab completion on known parents like
     * {@code math.|}.
     */
    private static final Map<String, List<String>> MEMBERS = Map.ofEntries(
            Map.entry("math", List.of("floor", "ceil", "abs", "max", "min", "sqrt", "sin", "cos", "fmod", "random", "pi", "huge")),
            Map.entry("string", List.of("len", "sub", "upper", "lower", "find", "rep", "format")),
            Map.entry("table", List.of("insert", "remove", "concat")),
            Map.entry("plc", List.of("inventory", "fluid", "redstone", "kinetic", "cart", "indicator", "world",
                    "block", "energy", "create", "memory", "isConnected", "ticks")),
            Map.entry("plc.cart", List.of("present", "type", "passed", "direction", "setDirection")),
            Map.entry("plc.indicator", List.of("write", "read")),
            Map.entry("plc.world", List.of("time", "isDay", "isRaining", "isThundering", "day", "moonPhase")),
            Map.entry("plc.inventory", List.of("size", "usedSlots", "freeSlots", "list", "get", "count", "findItem",
                    "total", "isFull", "isEmpty", "hasTag", "filterItem", "setFilter")),
            Map.entry("plc.fluid", List.of("tankCount", "get", "amount", "percent")),
            Map.entry("plc.redstone", List.of("read", "blockPowered", "pulses", "comparator", "write")),
            Map.entry("plc.kinetic", List.of("speed", "stress", "stressCapacity", "overstressed", "spin", "setSpeed")),
            Map.entry("plc.block", List.of("id", "get")),
            Map.entry("plc.energy", List.of("stored", "capacity")),
            Map.entry("plc.create", List.of("heatLevel", "heldItem")),
            Map.entry("plc.memory", List.of("get", "set")));

    /**
     * Built-in function signatures for the auto-paren ghost. Key = the full dotted function name,
     * value = the parameter list shown in the ghost hint.
     *
     * <p>This is a hand-maintained table; if the API surface changes, update this too.</p>
     */
    private static final Map<String, String> BUILTIN_SIGNATURES = Map.ofEntries(
            Map.entry("print", "..."),
            Map.entry("sleep", "steps"),
            Map.entry("tostring", "value"),
            Map.entry("tonumber", "value"),
            Map.entry("type", "value"),
            Map.entry("pairs", "table"),
            Map.entry("ipairs", "table"),
            Map.entry("math.sqrt", "x"),
            Map.entry("math.sin", "x"),
            Map.entry("math.cos", "x"),
            Map.entry("math.fmod", "a, b"),
            Map.entry("math.random", "[min], [max]"),
            Map.entry("string.len", "text"),
            Map.entry("string.sub", "text, from, [to]"),
            Map.entry("string.upper", "text"),
            Map.entry("string.lower", "text"),
            Map.entry("string.find", "text, find, [from]"),
            Map.entry("string.rep", "text, times"),
            Map.entry("string.format", "format, ..."),
            Map.entry("table.insert", "table, [position], value"),
            Map.entry("table.remove", "table, [position]"),
            Map.entry("table.concat", "table, [separator]"),
            Map.entry("plc.isConnected", "channel"),
            Map.entry("plc.ticks", ""),
            Map.entry("plc.block.id", "channel"),
            Map.entry("plc.block.get", "channel, property"),
            Map.entry("plc.energy.stored", "channel"),
            Map.entry("plc.energy.capacity", "channel"),
            Map.entry("plc.create.heatLevel", "channel"),
            Map.entry("plc.create.heldItem", "channel"),
            Map.entry("plc.memory.get", "key"),
            Map.entry("plc.memory.set", "key, value"),
            Map.entry("plc.inventory.total", "channel"),
            Map.entry("plc.inventory.isFull", "channel"),
            Map.entry("plc.inventory.isEmpty", "channel"),
            Map.entry("plc.inventory.hasTag", "channel, slot, tag"),
            Map.entry("plc.fluid.amount", "channel, fluidId"),
            Map.entry("plc.fluid.percent", "channel"),
            Map.entry("plc.redstone.comparator", "channel"),
            Map.entry("plc.kinetic.overstressed", "channel"),
            Map.entry("plc.kinetic.spin", "channel"),
            // Empty string = takes no arguments; still completes with "()".
            Map.entry("plc.world.isRaining", ""),
            Map.entry("plc.world.isThundering", ""),
            Map.entry("plc.world.day", ""),
            Map.entry("plc.world.moonPhase", ""),
            Map.entry("math.floor", "x"),
            Map.entry("math.ceil", "x"),
            Map.entry("math.abs", "x"),
            Map.entry("math.max", "a, b, ..."),
            Map.entry("math.min", "a, b, ..."),
            Map.entry("plc.inventory.size", "channel"),
            Map.entry("plc.inventory.usedSlots", "channel"),
            Map.entry("plc.inventory.freeSlots", "channel"),
            Map.entry("plc.inventory.list", "channel"),
            Map.entry("plc.inventory.get", "channel, slot"),
            Map.entry("plc.inventory.count", "channel, itemId"),
            Map.entry("plc.inventory.findItem", "channel, itemId"),
            Map.entry("plc.inventory.filterItem", "channel"),
            Map.entry("plc.inventory.setFilter", "channel, itemId"),
            Map.entry("plc.fluid.tankCount", "channel"),
            Map.entry("plc.fluid.get", "channel, tank"),
            Map.entry("plc.redstone.read", "channel"),
            Map.entry("plc.redstone.blockPowered", "channel"),
            Map.entry("plc.redstone.pulses", "channel"),
            Map.entry("plc.redstone.write", "channel, value, [option]"),
            Map.entry("plc.kinetic.speed", "channel"),
            Map.entry("plc.kinetic.stress", "channel"),
            Map.entry("plc.kinetic.stressCapacity", "channel"),
            Map.entry("plc.kinetic.setSpeed", "channel, rpm"),
            Map.entry("plc.cart.present", "channel"),
            Map.entry("plc.cart.type", "channel"),
            Map.entry("plc.cart.passed", "channel"),
            Map.entry("plc.cart.direction", "channel"),
            Map.entry("plc.cart.setDirection", "channel, direction"),
            Map.entry("plc.indicator.write", "channel, value"),
            Map.entry("plc.indicator.read", "channel"),
            Map.entry("plc.world.time", ""),
            Map.entry("plc.world.isDay", ""));

    /**
     * {@code MultiLineEditBox}'s private {@code textField} field, reached via reflection.
     * Null if the lookup failed.
     */
    private static final Field TEXT_FIELD_FIELD;
    static {
        // The lookup runs once, when the class loads. If it fails, the field stays null and
        // highlighting and ghost text draw nothing instead of throwing.
        Field f;
        try {
            // The field is resolved by its runtime name "textField". If that name is not found,
            // the lookup throws and the field stays null.
            f = MultiLineEditBox.class.getDeclaredField("textField");
            f.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            f = null;
        }
        TEXT_FIELD_FIELD = f;
    }

    /**
     * Begin/end indices of one visual (wrapped) line, read reflectively from the text field's
     * line views via {@link #readStringView}.
     */
    private record VisualLine(int begin, int end) {
    }

    /** Reflected {@code beginIndex()}/{@code endIndex()} accessors of the line views; looked up once. */
    private static Method stringViewBegin, stringViewEnd;
    /**
     * This flag is static, so one failure disables line-view reading for every box for the rest of
     * the run.
     */
    private static boolean stringViewReflectionFailed;
    private static boolean diagnosticLogged; // see renderSyntaxHighlight's one-time diagnostic log

    private @Nullable VisualLine readStringView(Object sv) {
        if (sv == null || stringViewReflectionFailed) return null;
        try {
            // The accessors are resolved from the class of the first line view seen and cached
            // statically. Every later view is assumed to share that class.
            if (stringViewBegin == null) {
                Class<?> cls = sv.getClass();
                stringViewBegin = cls.getDeclaredMethod("beginIndex");
                stringViewBegin.setAccessible(true);
                stringViewEnd = cls.getDeclaredMethod("endIndex");
                stringViewEnd.setAccessible(true);
            }
            return new VisualLine((int) stringViewBegin.invoke(sv), (int) stringViewEnd.invoke(sv));
        } catch (ReflectiveOperationException e) {
            stringViewReflectionFailed = true; // one warn only, not a per-scanline spam
            LOGGER.warn("Could not reflect into MultilineTextField's StringView (beginIndex/endIndex) — syntax highlighting and ghost-text will silently draw nothing instead of crashing", e);
            return null;
        }
    }

    private final Font font;

    /**
     * The last document text {@link #dynamicCandidates} was built from — rebuilt only when the
     * buffer changes, not on cursor movement alone.
     */
    private String lastCandidateSourceText;

    public LineNumberedEditBox(Font font, int x, int y, int width, int height,
                               Component placeholder, Component message) {
        super(font, x, y, width, height, placeholder, message);
        this.font = font;
    }

    /** Public accessor for {@link MultiLineEditBox#scrollAmount()}. */
    public double getScrollAmount() {
        return this.scrollAmount();
    }

    /** Number of whole lines that fit the inner height (≥1). */
    public int getLineCount() {
        // For example, an inner height of 40 gives 4 lines. Any inner height below 9 still reports
        // 1.
        return Math.max(1, this.getInnerHeight() / LINE_HEIGHT);
    }

    /** The inherited private {@code textField} field. Null if the reflective lookup or read failed. */
    private @Nullable MultilineTextField getTextField() {
        if (TEXT_FIELD_FIELD == null) return null;
        try {
            return (MultilineTextField) TEXT_FIELD_FIELD.get(this);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private int getCursor() {
        MultilineTextField tf = getTextField();
        // Without the text field, the cursor is taken to be at the end of the document.
        // Suggestions then look at the last word.
        return tf != null ? tf.cursor() : getValue().length();
    }

    private List<VisualLine> getVisualLines() {
        MultilineTextField tf = getTextField();
        if (tf == null) return List.of();
        List<VisualLine> out = new ArrayList<>();
        for (Object sv : tf.iterateLines()) {
            VisualLine vl = readStringView(sv);
            if (vl == null) return List.of(); // reflection is broken — whole call degrades to "draw/ghost nothing", not a partial/wrong result
            out.add(vl);
        }
        return out;
    }

    /** Bundles the cursor's visual-line index with its {@link VisualLine}. */
    private record CursorLine(int index, VisualLine line) {
    }

    private @Nullable CursorLine getCursorVisualLine() {
        MultilineTextField tf = getTextField();
        if (tf == null) return null;
        // renderGhostSuggestion multiplies this index by LINE_HEIGHT, which matches the row order
        // renderSyntaxHighlight draws in.
        int index = tf.getLineAtCursor();
        VisualLine vl = readStringView(tf.getLineView(index));
        return vl != null ? new CursorLine(index, vl) : null;
    }

    /**
     * A ready-to-apply completion. {@link #acceptSuggestion} only applies it, never derives
     * {@code cursorBackOffset} itself. {@code replacedChars} typed characters before the cursor
     * give way to {@code insertText}.
     */
    private record Suggestion(String insertText, String displayText, int cursorBackOffset, int replacedChars) {
    }

    /** Inserts a completed {@link Suggestion} at the cursor and backs the caret up {@link Suggestion#cursorBackOffset()} chars. */
    private void acceptSuggestion(Suggestion suggestion) {
        MultilineTextField tf = getTextField();
        if (tf == null) return;
        // The typed prefix is removed, the text is inserted and the caret moved back afterwards.
        // For example, after replacing "pr" with "print()" with offset 1, the caret lands between
        // the parentheses.
        tf.deleteText(-suggestion.replacedChars());
        tf.insertText(suggestion.insertText());
        if (suggestion.cursorBackOffset() > 0) {
            tf.seekCursor(Whence.RELATIVE, -suggestion.cursorBackOffset());
        }
    }

    private static boolean isIdentifierChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Rebuilds {@link #dynamicCandidates} and {@link #userSignatures} from {@code text} if and
     * only if that text changed since the last rebuild.
     */
    private void updateCandidatesIfNeeded(String text) {
        // The full text is compared, so cursor moves and re-renders reuse the cached lists. The
        // text is recorded before lexing, so a buffer that fails to lex is not lexed again on
        // every frame.
        if (text.equals(lastCandidateSourceText)) return;
        lastCandidateSourceText = text;
        // The set drops duplicate names but keeps first-occurrence order, and that order decides
        // ties between equal-length candidates.
        Set<String> names = new LinkedHashSet<>();
        try {
            for (Token t : new Lexer(text).tokenize()) {
                if (t.type() == TokenType.NAME) names.add(t.text());
            }
        } catch (LuaSyntaxException ignored) {
            // A half-typed buffer mid-edit is normal, not an error — just skip the dynamic part;
            // completion of the STATIC_CANDIDATES set still works.
            return;
        }
        // This line is reached only when lexing succeeds. After a lex failure, both this list and
        // userSignatures keep their previous values.
        dynamicCandidates = new ArrayList<>(names);
        // Parsing can fail where lexing succeeded, so the names may refresh while the signatures
        // stay from an earlier buffer.
        try {
            Map<String, String> sigs = new LinkedHashMap<>();
            collectFunctionSignatures(Parser.parse(text).statements(), sigs);
            userSignatures = sigs;
        } catch (LuaSyntaxException ignored) {
            // Unparseable buffer: keep the previous signatures.
        }
    }

    /** User-declared function names mapped to their parameter lists. Refreshed alongside {@link #dynamicCandidates} in {@link #updateCandidatesIfNeeded}. */
    private Map<String, String> userSignatures = Map.of();

    /**
     * Walks top-level and block-nested ({@code if}/{@code while}/{@code do}/numeric {@code for}
     * bodies) statements for {@link Stat.FunctionDecl}s, mapping each declared name to its
     * joined parameter list. Other statement kinds are not visited.
     */
    private static void collectFunctionSignatures(List<Stat> statements, Map<String, String> out) {
        for (Stat st : statements) {
            if (st instanceof Stat.FunctionDecl fd) {
                // A later declaration of the same name overwrites the earlier one. For example,
                // params ["a", "b"] are stored as "a, b".
                out.put(fd.name(), String.join(", ", fd.function().params()));
            } else if (st instanceof Stat.If ifStat) {
                for (Stat.Block b : ifStat.blocks()) collectFunctionSignatures(b.statements(), out);
                if (ifStat.elseBlock() != null) collectFunctionSignatures(ifStat.elseBlock().statements(), out);
            } else if (st instanceof Stat.While w) {
                collectFunctionSignatures(w.body().statements(), out);
            } else if (st instanceof Stat.NumericFor nf) {
                collectFunctionSignatures(nf.body().statements(), out);
            } else if (st instanceof Stat.Do d) {
                collectFunctionSignatures(d.body().statements(), out);
            }
        }
    }

    /**
     * BUILTIN_SIGNATURES is keyed by the full dotted path ({@code "math.sqrt"} etc.), while user
     * signatures are keyed by the bare declared name and only consulted at top level.
     */
    private String signatureFor(String path, String name) {
        if (path.isEmpty()) {
            // At top level, a user-declared function shadows a built-in of the same name. A null
            // result means no "()" is offered, while an empty string still gets "()".
            return userSignatures.containsKey(name) ? userSignatures.get(name) : BUILTIN_SIGNATURES.get(name);
        }
        return BUILTIN_SIGNATURES.get(path + "." + name);
    }

    /**
     * The full dotted path immediately preceding {@code wordStart} — e.g. cursor after
     * {@code math.sq} yields {@code "math"}, after {@code plc.inventory.s} yields
     * {@code "plc.inventory"}. The partial word at {@code wordStart} is NOT part of the path.
     */
    private static String dottedPathBefore(String text, int wordStart) {
        StringBuilder path = new StringBuilder();
        int i = wordStart;
        // Walks left one ".segment" at a time and prepends each segment. For "plc.inventory.s",
        // the first pass yields "inventory" and the second prepends "plc.", giving
        // "plc.inventory".
        while (i > 0 && text.charAt(i - 1) == '.') {
            int segEnd = i - 1;
            int segStart = segEnd;
            while (segStart > 0 && isIdentifierChar(text.charAt(segStart - 1))) segStart--;
            if (segStart == segEnd) break; // '.' with no identifier before it — stop here
            String segment = text.substring(segStart, segEnd);
            path.insert(0, path.length() == 0 ? segment : segment + ".");
            i = segStart;
        }
        return path.toString();
    }

    /**
     * The completion for the word ending at the cursor, shown as ghost text and accepted with
     * Tab; null if there is none.
     */
    private Suggestion computeSuggestion() {
        String text = getValue();
        // The cursor is clamped so a cursor past the end of the text cannot make substring throw.
        int cursor = Math.min(getCursor(), text.length());

        int wordStart = cursor;
        while (wordStart > 0 && isIdentifierChar(text.charAt(wordStart - 1))) wordStart--;
        String prefix = text.substring(wordStart, cursor);
        // Nothing is offered when the cursor follows a non-identifier character, including
        // straight after a dot as in "math.".
        if (prefix.isEmpty()) return null;

        // Cursor must sit at the END of the word — completing mid-word would mean splicing inside
        // an existing identifier, not appending.
        if (cursor < text.length() && isIdentifierChar(text.charAt(cursor))) return null;

        // A "(" already follows the cursor — don't offer parens or a signature ghost.
        boolean nextIsParen = cursor < text.length() && text.charAt(cursor) == '(';

        // Candidates are refreshed here rather than on text-change events. This runs both while
        // rendering the ghost and on Tab.
        updateCandidatesIfNeeded(text);

        String path = dottedPathBefore(text, wordStart);
        List<List<String>> candidateGroups;
        if (path.isEmpty()) {
            candidateGroups = List.of(STATIC_CANDIDATES, dynamicCandidates);
        } else if (MEMBERS.containsKey(path)) {
            // A known parent offers only its own members, never names from the buffer.
            candidateGroups = List.of(MEMBERS.get(path));
        } else {
            // Unknown parent: fall back to the names found in the buffer.
            candidateGroups = List.of(dynamicCandidates);
        }

        // Static candidates are scanned before buffer names, and only a strictly shorter candidate
        // replaces the current best. On an equal-length tie the earlier entry wins.
        String bestLonger = null;
        for (List<String> group : candidateGroups) {
            for (String candidate : group) {
                // Shortest candidate that strictly extends the prefix (case-insensitive).
                if (candidate.length() > prefix.length()
                        && candidate.regionMatches(true, 0, prefix, 0, prefix.length())
                        && (bestLonger == null || candidate.length() < bestLonger.length())) {
                    bestLonger = candidate;
                }
            }
        }
        if (bestLonger != null) {
            // The typed prefix is replaced by the candidate, since Lua names are case-sensitive:
            // "PR" completes to "print". The ghost shows only the candidate's tail.
            String rest = bestLonger.substring(prefix.length());
            // A completed function name also gets "()" with its signature shown inside.
            String sig = nextIsParen ? null : signatureFor(path, bestLonger);
            // For example, prefix "pr" gives insert text "print()" and ghost "int(...)". The offset
            // of 1 leaves the caret inside the parentheses.
            if (sig != null) return new Suggestion(bestLonger + "()", rest + "(" + sig + ")", 1, prefix.length());
            return new Suggestion(bestLonger, rest, 0, prefix.length());
        }

        // No longer candidate — treat the fully-typed prefix itself as a potential completed fn
        // name; only known functions get the "()" suggestion.
        if (!nextIsParen) {
            String sig = signatureFor(path, prefix);
            // For example, a fully typed "print" gives insert text "()" and ghost "(...)". The
            // strict length test above means a candidate equal to the prefix never matched there.
            if (sig != null) return new Suggestion("()", "(" + sig + ")", 1, 0);
        }
        return null;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab accepts the current suggestion; without one the key goes to the default handling.
        if (keyCode == GLFW.GLFW_KEY_TAB && this.isFocused()) {
            // The suggestion is recomputed on the key press instead of reusing the last rendered
            // one, so it reflects the current text and cursor.
            Suggestion s = this.computeSuggestion();
            if (s != null) {
                acceptSuggestion(s);
                // Returning true consumes Tab, so the default handling does not also act on it.
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderContents(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The plain text is drawn first, the highlighting is drawn over it, and the ghost comes
        // last so nothing covers it.
        super.renderContents(guiGraphics, mouseX, mouseY, partialTick);
        this.renderSyntaxHighlight(guiGraphics);
        this.renderGhostSuggestion(guiGraphics);
    }

    /** A recolored run of characters within one visual line of the document. */
    private record Span(int start, int end, int color) {
    }

    /**
     * Recolors keywords / string literals / number literals / {@code --} comments by
     * re-drawing each highlighted span on top of the plain text {@code renderContents} just
     * drew, without touching the document itself.
     *
     * <p>Every {@link VisualLine} {@link MultilineTextField#iterateLines} reports is drawn one
     * line per {@link #LINE_HEIGHT} step, with no scroll handling of its own.</p>
     */
    private void renderSyntaxHighlight(GuiGraphics guiGraphics) {
        String text = this.getValue();
        List<VisualLine> visualLines = this.getVisualLines();

        // One-time diagnostic log of the highlighting state.
        if (!text.isEmpty() && !diagnosticLogged) {
            // This flag is static, so the diagnostic is logged once per run across all boxes, and
            // only once some text exists.
            diagnosticLogged = true;
            int totalSpans = 0;
            for (VisualLine vl : visualLines) totalSpans += highlightLine(text.substring(vl.begin(), vl.end())).size();
            LOGGER.info("Syntax highlight diagnostic: textField={}, visualLines={}, totalSpansFound={}, reflectionFailed={}",
                    getTextField() != null, visualLines.size(), totalSpans, stringViewReflectionFailed);
        }

        int y = this.getY() + this.innerPadding();
        for (VisualLine vl : visualLines) {
            String line = text.substring(vl.begin(), vl.end());
            for (Span span : highlightLine(line)) {
                // x is measured with the font width of the line text before the span, so spans
                // line up with proportional glyphs underneath.
                int x = this.getX() + this.innerPadding() + this.font.width(line.substring(0, span.start()));
                guiGraphics.pose().pushPose();
                // Nudge forward so the recolored glyphs draw over the plain ones.
                guiGraphics.pose().translate(0, 0, 1.0F);
                guiGraphics.drawString(this.font, line.substring(span.start(), span.end()), x, y, span.color(), true);
                guiGraphics.pose().popPose();
            }
            y += LINE_HEIGHT;
        }
    }

    /** Single left-to-right pass per line — no multi-line string or comment state is tracked. */
    private static List<Span> highlightLine(String line) {
        List<Span> spans = new ArrayList<>();
        int i = 0, len = line.length();
        while (i < len) {
            char c = line.charAt(i);
            // "--" is tested first at each position, but a quoted string is consumed whole. A "--"
            // inside a string therefore stays string-colored.
            if (c == '-' && i + 1 < len && line.charAt(i + 1) == '-') {
                spans.add(new Span(i, len, COMMENT_COLOR));
                break;
            } else if (c == '"' || c == '\'') {
                int start = i++;
                while (i < len && line.charAt(i) != c) {
                    if (line.charAt(i) == '\\' && i + 1 < len) i++; // skip escaped char, so \" or \\ doesn't end the string early
                    i++;
                }
                if (i < len) i++; // closing quote — unterminated just runs to end-of-line instead of crashing
                spans.add(new Span(start, i, STRING_COLOR));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(line.charAt(i + 1)))) {
                // A leading ".5" counts as a number. Every dot is swallowed, so "1.2.3" becomes
                // one span.
                int start = i;
                while (i < len && (Character.isDigit(line.charAt(i)) || line.charAt(i) == '.')) i++;
                spans.add(new Span(start, i, NUMBER_COLOR));
            } else if (Character.isLetter(c) || c == '_') {
                int start = i;
                while (i < len && isIdentifierChar(line.charAt(i))) i++;
                // Identifiers consume their digits, so "x1" never yields a number span. Only
                // keywords get a span; other names keep the plain color.
                if (Lexer.isKeyword(line.substring(start, i))) {
                    spans.add(new Span(start, i, KEYWORD_COLOR));
                }
            } else {
                // Any other character advances the scan by one.
                i++;
            }
        }
        return spans;
    }

    private void renderGhostSuggestion(GuiGraphics guiGraphics) {
        if (!this.isFocused()) return;
        Suggestion s = this.computeSuggestion();
        if (s == null || s.displayText().isEmpty()) return;

        String text = this.getValue();
        int cursor = Math.min(getCursor(), text.length());
        CursorLine cl = getCursorVisualLine();
        if (cl == null) return;

        // Width is measured from the start of the cursor's visual line, not the document, so the
        // ghost sits correctly on wrapped lines.
        String linePrefix = text.substring(cl.line().begin(), cursor);
        int x = this.getX() + this.innerPadding() + this.font.width(linePrefix);
        int y = this.getY() + this.innerPadding() + cl.index() * LINE_HEIGHT;
        guiGraphics.drawString(this.font, s.displayText(), x, y, GHOST_COLOR, false);
    }

}
