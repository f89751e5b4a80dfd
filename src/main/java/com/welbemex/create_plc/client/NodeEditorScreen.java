package com.welbemex.create_plc.client;

import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.network.PlcSetNodeGraphPayload;
import com.welbemex.create_plc.node.NodeCatalog;
import com.welbemex.create_plc.node.NodeCompiler;
import com.welbemex.create_plc.node.NodeGraph;
import com.welbemex.create_plc.node.NodeType;
import com.welbemex.create_plc.node.PortSpec;
import com.welbemex.create_plc.node.PortType;
import com.welbemex.create_plc.node.nbt.NodeGraphNbt;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * The visual-programming editor: events start flow, execution wires carry it in order,
 * colored data wires carry values. The graph is compiled client-side after every edit so
 * problems are shown live.
 *
 * <p>Layout contract: {@link #computeLayout} is the single source of truth for node geometry;
 * ports, hit-testing, drawing and wire endpoints all derive from it.
 */
@OnlyIn(Dist.CLIENT)
public class NodeEditorScreen extends Screen {
	/**
	 * Screen chrome in GUI pixels, which zoom does not scale: the outer margin, the top and bottom
	 * bar heights, the variable panel width, and the height of one variable row (a name line plus
	 * a start-value line).
	 */
	private static final int MARGIN = 6;
	private static final int TOP_H = 20;
	private static final int BOTTOM_H = 22;
	private static final int VAR_W = 124;
	private static final int VAR_ROW_H = 30;

	// World geometry (scaled by the camera zoom).
	private static final int TITLE_H = 12;
	/**
	 * One row per port or field line. PORT is the side length, in world units, of a port pip.
	 */
	private static final int ROW_H = 12;
	private static final int PORT = 6;
	/**
	 * Bounds used by literalWidth to clamp an inline literal box, in world units.
	 */
	private static final int LIT_MIN_W = 24;
	private static final int LIT_MAX_W = 90;

	// Colours.
	private static final int COL_CANVAS = 0xFF18191C;
	/**
	 * ARGB colours. COL_BODY's alpha of F0 leaves node bodies slightly see-through.
	 */
	private static final int COL_GRID = 0xFF222428;
	private static final int COL_BODY = 0xF0242529;
	private static final int COL_TITLE_EVENT = 0xFF963232;
	private static final int COL_TITLE_EXEC = 0xFF465C8C;
	private static final int COL_TITLE_PURE = 0xFF3C5F55;
	private static final int COL_SELECTED = 0xFFFFAA00;
	private static final int COL_ISSUE = 0xFFFF5555;
	private static final int COL_LABEL = 0xFFDDDDDD;
	private static final int COL_DIM = 0xFF8A8A8A;
	private static final int COL_LIT_BG = 0xFF0E0E10;
	private static final int COL_BAR = 0xFF2B2B2B;

	/**
	 * Block position that the graph is saved to and that the PLC screen is reopened for.
	 */
	private final BlockPos pos;
	/**
	 * Not final, because undo and redo replace the whole graph object with a stored copy.
	 */
	private NodeGraph graph;

	// Compiler state, refreshed after every edit.
	private NodeCompiler.Result result;
	/**
	 * Ids of nodes with at least one compiler issue. drawNodes gives these a red border unless the
	 * node is selected.
	 */
	private final Set<Integer> issueNodes = new HashSet<>();

	// Undo/redo are graph snapshots; rapid edits of one thing (typing a literal, dragging) coalesce.
	private final Deque<NodeGraph> undo = new ArrayDeque<>();
	/**
	 * Redo history. Any new snapshot clears it.
	 */
	private final Deque<NodeGraph> redo = new ArrayDeque<>();
	/**
	 * Key of the most recent snapshot. A repeat of the same non-null key skips a new snapshot, so
	 * a burst of typing becomes one undo step. A null key always snapshots and breaks coalescing.
	 */
	private String lastSnapshotKey;
	/**
	 * Drives the " *" title marker and the confirm-on-exit check in onClose.
	 */
	private boolean changedSinceSave;

	// Camera: world point at the canvas' top-left, and the zoom.
	private float camX, camY;
	/**
	 * Screen pixels per world unit. mouseScrolled clamps it to 0.3–2.5.
	 */
	private float zoom = 1f;

	// Selection.
	private final Set<Integer> selection = new LinkedHashSet<>();

	// Pointer interaction.
	private enum Drag { NONE, PAN, MOVE, WIRE, BOX }
	/**
	 * Current pointer mode. It is set on press and reset to NONE at the start of mouseReleased.
	 */
	private Drag drag = Drag.NONE;
	/**
	 * Screen coordinates of the press. They feed the 3-pixel movement threshold and the box-select
	 * corner.
	 */
	private double dragStartX, dragStartY;
	/**
	 * Becomes true once the pointer has moved more than 3 pixels (Manhattan distance). This tells
	 * a right click, which opens the menu, apart from a right-drag pan.
	 */
	private boolean dragMoved;
	/**
	 * Button that started the drag. Only button 1 opens the menu on release.
	 */
	private int dragButton;
	/**
	 * Node and port that a live wire starts from. The free end follows the mouse until finishWire.
	 */
	private NodeGraph.Node wireNode;
	private PortSpec wirePort;

	// The add/connect menu.
	private boolean menuOpen;
	/**
	 * Screen position of the menu's top-left corner, clamped in openMenu.
	 */
	private int menuX, menuY;
	/**
	 * World point under the cursor when the menu opened. New nodes are placed here.
	 */
	private float menuWorldX, menuWorldY;
	/**
	 * Index of the first visible menu row. drawMenu clamps it.
	 */
	private int menuScroll;
	private EditBox menuSearch;
	/**
	 * Flat list of menu rows, with group header rows mixed in among the selectable entries.
	 */
	private final List<MenuEntry> menuEntries = new ArrayList<>();
	/** Set when the menu was opened by dragging off a port: the entry must plug into it. */
	private NodeGraph.Node menuFromNode;
	/**
	 * Port that the menu was opened from. Null for a plain right-click menu.
	 */
	private PortSpec menuFromPort;

	// The literal / inline-field editor: one EditBox, placed over the widget being edited.
	private EditBox literalBox;
	/**
	 * Node whose literal or field is being edited. While it is non-null, keys and characters go to
	 * literalBox first.
	 */
	private NodeGraph.Node literalNode;
	/** "#field" edits the node's field; anything else edits that literal port. */
	private String literalPort;

	/**
	 * targetId holds a variable id or a referenced node id, depending on the type. Header rows have a
	 * null typeId.
	 */
	private record MenuEntry(String label, String group, String typeId, int targetId, String description) {
		/**
		 * Header rows carry only a label and group. They are drawn differently and ignored by
		 * clicks and by Enter.
		 */
		boolean header() {
			return this.typeId == null;
		}
	}

	// Variable panel.
	private final List<AbstractWidget> varWidgets = new ArrayList<>();
	private int varScroll;

	// Status line and confirm-on-exit + problem cycling.
	private String status;
	private int statusColor;
	private boolean confirmDiscard;
	private int issueCursor;

	/**
	 * Compiles immediately, so result and issueNodes are filled before the first render or click
	 * reads them.
	 */
	public NodeEditorScreen(BlockPos pos, NodeGraph graph) {
		super(Component.translatable("screen.create_plc.nodes.title"));
		this.pos = pos;
		this.graph = graph;
		this.recompile();
	}

	// --- Geometry accessors ---------------------------------------------------------------

	private int canvasLeft() {
		// Canvas starts 4 pixels right of the variable panel: 6 + 124 + 4 = 134.
		return MARGIN + VAR_W + 4;
	}

	private int canvasTop() {
		// Canvas top sits 2 pixels below the top bar: 6 + 20 + 2 = 28.
		return MARGIN + TOP_H + 2;
	}

	private int canvasRight() {
		return this.width - MARGIN;
	}

	private int canvasBottom() {
		// Leaves room for the bottom bar plus a 2-pixel gap. For example, at height 240 the bottom
		// is 240 - 6 - 22 - 2 = 210.
		return this.height - MARGIN - BOTTOM_H - 2;
	}

	/**
	 * Half-open bounds, matching the fill and scissor rectangles in render.
	 */
	private boolean inCanvas(double x, double y) {
		return x >= this.canvasLeft() && x < this.canvasRight()
				&& y >= this.canvasTop() && y < this.canvasBottom();
	}

	private float toWorldX(double sx) {
		// Screen to world: subtract the canvas origin, divide by zoom, add the camera. With
		// canvasLeft 134, zoom 2 and camX 10, screen x 234 maps to 100 / 2 + 10 = 60.
		return (float) ((sx - this.canvasLeft()) / this.zoom + this.camX);
	}

	private float toWorldY(double sy) {
		return (float) ((sy - this.canvasTop()) / this.zoom + this.camY);
	}

	private float toScreenX(float wx) {
		// Inverse of toWorldX. World x 60 with the same camera maps back to 134 + 50 × 2 = 234.
		return this.canvasLeft() + (wx - this.camX) * this.zoom;
	}

	private float toScreenY(float wy) {
		return this.canvasTop() + (wy - this.camY) * this.zoom;
	}

	// --- Lifecycle ------------------------------------------------------------------------

	@Override
	protected void init() {
		// Save and Cancel are anchored to the right edge: Save at right − 100 (48 wide), Cancel at
		// right − 50 (50 wide).
		int right = this.width - MARGIN;
		this.addRenderableWidget(Button.builder(Component.translatable("screen.create_plc.plc.save"),
				b -> this.save()).bounds(right - 100, MARGIN, 48, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"),
				b -> this.onClose()).bounds(right - 50, MARGIN, 50, 20).build());
		// The Add variable button heads the variable panel. Variable rows start 4 pixels below its
		// 14-pixel height.
		this.addRenderableWidget(Button.builder(Component.translatable("screen.create_plc.nodes.add_variable"),
						b -> this.addVariable())
				.bounds(MARGIN + 2, MARGIN + TOP_H + 4, VAR_W - 4, 14).build());

		// menuSearch and literalBox are not registered as widgets. The screen positions, renders,
		// clicks and types into them itself, only while the menu or the editor is open.
		this.menuSearch = new EditBox(this.font, 0, 0, 140, 12, Component.empty());
		this.menuSearch.setMaxLength(40);
		// Every change to the search text rebuilds the filtered entries and scrolls back to the
		// top.
		this.menuSearch.setResponder(s -> {
			this.menuScroll = 0;
			this.buildMenuEntries();
		});
		this.literalBox = new EditBox(this.font, 0, 0, 60, 12, Component.empty());
		this.literalBox.setMaxLength(200);

		// init can run more than once for the same screen. The camera is centred only while it is
		// still exactly at the origin, so a view the user has panned is kept.
		if (this.camX == 0 && this.camY == 0 && !this.graph.nodes.isEmpty()) {
			this.centerOnGraph();
		}
		// Variable widgets are rebuilt here because their visible rows depend on the current
		// canvas height.
		this.rebuildVarWidgets();
	}

	private void centerOnGraph() {
		// Bounding box of every node in world units, using layout sizes. Callers only get here
		// with at least one node, so the sentinels are always replaced.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (NodeGraph.Node n : this.graph.nodes) {
			Layout l = this.layout(n);
			minX = Math.min(minX, n.x);
			minY = Math.min(minY, n.y);
			maxX = Math.max(maxX, n.x + l.w);
			maxY = Math.max(maxY, n.y + l.h);
		}
		// Visible canvas size in world units. The camera is placed so the box centre sits at the
		// view centre. For a 400 × 200 world view and a box from (0,0) to (100,50), camX = 50 −
		// 200 = −150.
		float viewW = (this.canvasRight() - this.canvasLeft()) / this.zoom;
		float viewH = (this.canvasBottom() - this.canvasTop()) / this.zoom;
		this.camX = (minX + maxX) / 2 - viewW / 2;
		this.camY = (minY + maxY) / 2 - viewH / 2;
	}

	// --- Graph mutation plumbing ----------------------------------------------------------

	/** Snapshot before a mutation so it can be undone. {@code key} coalesces repeated edits. */
	private void snapshot(String key) {
		// A matching key means this edit continues the previous one, whose pre-edit state is
		// already on the stack.
		if (key != null && key.equals(this.lastSnapshotKey)) {
			return;
		}
		this.lastSnapshotKey = key;
		// Push adds at the head and removeLast drops from the tail, so only the newest 100 states
		// are kept.
		this.undo.push(this.graph.copy());
		while (this.undo.size() > 100) {
			this.undo.removeLast();
		}
		// A new edit ends any redo branch. Clearing confirmDiscard means an edit made after the
		// first Cancel requires confirming again.
		this.redo.clear();
		this.changedSinceSave = true;
		this.confirmDiscard = false;
	}

	/**
	 * Layouts are dropped because they depend on compiled and wired state: literal boxes exist
	 * only on unwired inputs, and their widths follow the literal text.
	 */
	private void recompile() {
		this.result = NodeCompiler.compile(this.graph);
		this.layouts.clear();
		this.issueNodes.clear();
		// Rebuilt from scratch, so nodes whose issues are resolved lose their red border.
		for (NodeCompiler.Issue i : this.result.issues()) {
			this.issueNodes.add(i.nodeId());
		}
	}

	/** The graph changed: drop cached geometry and recompile. */
	private void changed() {
		// Single hook called after each mutation.
		this.recompile();
	}

	/**
	 * With back true, the current graph goes to redo and the undo top becomes current; with back
	 * false it is the reverse, so the two directions mirror each other.
	 */
	private void undoStep(boolean back) {
		Deque<NodeGraph> from = back ? this.undo : this.redo;
		Deque<NodeGraph> to = back ? this.redo : this.undo;
		if (from.isEmpty()) {
			return;
		}
		// Closes the inline editor before the swap, so its pending text lands in the graph that is
		// about to be stored, not in the restored one.
		this.commitLiteral();
		to.push(this.graph.copy());
		this.graph = from.pop();
		this.layouts.clear();
		// Reset so the next edit of any kind takes a fresh snapshot.
		this.lastSnapshotKey = null;
		// The restored graph may lack some selected nodes, so their ids are dropped.
		this.selection.removeIf(id -> this.graph.node(id) == null);
		this.changedSinceSave = true;
		// The restored graph may have different variables, so the panel widgets are recreated.
		this.rebuildVarWidgets();
		this.changed();
	}

	private void deleteSelection() {
		if (this.selection.isEmpty()) {
			return;
		}
		// One snapshot covers the removal of the whole selection.
		this.snapshot(null);
		for (int id : this.selection) {
			this.graph.removeNode(id);
		}
		this.selection.clear();
		this.changed();
	}

	private void duplicateSelection() {
		if (this.selection.isEmpty()) {
			return;
		}
		this.snapshot(null);
		// The new ids become the selection, so the copies can be dragged away straight after.
		List<Integer> copies = new ArrayList<>();
		for (int id : this.selection) {
			NodeGraph.Node src = this.graph.node(id);
			// The same MAX_NODES cap applies as when adding from the menu.
			if (src != null && this.graph.nodes.size() < NodeGraph.MAX_NODES) {
				// Copies are offset 16 world units down and right. Only type, field and literals
				// are copied; wires are not.
				NodeGraph.Node n = this.graph.addNode(src.type, src.x + 16, src.y + 16);
				n.field = src.field;
				n.literals.clear();
				n.literals.putAll(src.literals);
				copies.add(n.id);
			}
		}
		this.selection.clear();
		this.selection.addAll(copies);
		this.changed();
	}

	// --- Variables ------------------------------------------------------------------------

	private void addVariable() {
		// At the variable limit the button does nothing, with no snapshot and no message.
		if (this.graph.variables.size() >= NodeGraph.MAX_VARIABLES) {
			return;
		}
		this.snapshot(null);
		// Tries count + 1 and counts up until the name is free. With var1 and var3 present, it
		// tries var3 (taken) and then var4.
		int n = this.graph.variables.size() + 1;
		String name = "var" + n;
		while (this.variableNamed(name)) {
			name = "var" + (++n);
		}
		// New variables always start as NUMBER.
		this.graph.addVariable(name, PortType.NUMBER);
		this.rebuildVarWidgets();
		this.changed();
	}

	private boolean variableNamed(String name) {
		return this.graph.variables.stream().anyMatch(v -> v.name.equals(name));
	}

	/** (Re)builds the per-variable name/type/delete widgets; called on any variable change. */
	private void rebuildVarWidgets() {
		// Old widgets must be removed from the screen first; otherwise each rebuild would add a
		// second set.
		for (AbstractWidget w : this.varWidgets) {
			this.removeWidget(w);
		}
		this.varWidgets.clear();
		// First row y is 6 + 20 + 4 + 14 + 4 = 48, just below the Add variable button.
		int top = MARGIN + TOP_H + 4 + 14 + 4;
		int bottom = this.canvasBottom();
		// Furthest scroll is content height minus visible height. Five variables need 150 pixels;
		// with a 162-pixel panel that is 0, so no scrolling.
		int maxScroll = Math.max(0, this.graph.variables.size() * VAR_ROW_H - (bottom - top));
		this.varScroll = Mth.clamp(this.varScroll, 0, maxScroll);

		int x = MARGIN + 4;
		for (int i = 0; i < this.graph.variables.size(); i++) {
			NodeGraph.Variable v = this.graph.variables.get(i);
			int y = top + i * VAR_ROW_H - this.varScroll;
			// Only rows that fit completely get widgets. Rows cut off at either end are skipped,
			// so no clipping is needed.
			if (y < top || y + VAR_ROW_H > bottom) {
				continue;
			}
			EditBox name = new EditBox(this.font, x, y, 62, 12, Component.literal("name"));
			name.setMaxLength(24);
			name.setValue(v.name);
			// The responder fires on each keystroke. The per-variable key merges typing a name
			// into one undo step.
			name.setResponder(s -> {
				if (!s.equals(v.name)) {
					this.snapshot("var-name-" + v.id);
					v.name = s;
					this.changed();
				}
			});
			this.varWidgets.add(this.addRenderableWidget(name));

			// Cycles NUMBER → BOOL → TEXT → NUMBER. Any other type goes back to NUMBER.
			Button type = Button.builder(Component.literal(v.type.displayName()), b -> {
						this.snapshot(null);
						v.type = switch (v.type) {
							case NUMBER -> PortType.BOOL;
							case BOOL -> PortType.TEXT;
							default -> PortType.NUMBER;
						};
						// The start value is reset to the new type's default: false, an empty
						// string, or 0.
						v.init = v.type == PortType.BOOL ? "false" : v.type == PortType.TEXT ? "" : "0";
						// Keep the variable's nodes coherent: their Value literal follows it.
						for (NodeGraph.Node n : this.graph.nodes) {
							if (String.valueOf(v.id).equals(n.field) && n.literals.containsKey("Value")) {
								n.literals.put("Value", v.init);
							}
						}
						// The variable's nodes now carry another type, so wires are re-checked
						// against it.
						this.graph.pruneWires();
						// Rebuilt so the button label shows the new type name.
						this.rebuildVarWidgets();
						this.changed();
					})
					.bounds(x + VAR_W - 8 - 40 - 12, y, 40, 12).build();
			this.varWidgets.add(this.addRenderableWidget(type));

			Button delete = Button.builder(Component.literal("x"), b -> {
						this.snapshot(null);
						// Only the variable is removed. Nodes that used it stay, show "(pick a
						// variable)" through fieldText, and are drawn in COL_ISSUE.
						this.graph.variables.remove(v);
						this.rebuildVarWidgets();
						this.changed();
					})
					.bounds(x + VAR_W - 8 - 10, y, 10, 12).build();
			this.varWidgets.add(this.addRenderableWidget(delete));

			// The start-value box is the row's second line, indented 34 pixels past the "start"
			// label that drawVarPanel draws.
			EditBox init = new EditBox(this.font, x + 34, y + 14, VAR_W - 42, 12, Component.literal("start"));
			init.setMaxLength(100);
			init.setValue(v.init);
			init.setResponder(s -> {
				if (!s.equals(v.init)) {
					this.snapshot("var-init-" + v.id);
					v.init = s;
					this.changed();
				}
			});
			this.varWidgets.add(this.addRenderableWidget(init));
		}
	}

	// --- Node geometry (the single source of truth) ---------------------------------------

	/** All sizes are in world units, before camera zoom. */
	private static final class Layout {
		/**
		 * Width and height in world units. fieldRows is 1 when the type has a field line, else 0.
		 */
		float w, h;
		int fieldRows;
		/**
		 * Row order matters: portPos takes a port's row from its index in these lists.
		 */
		final List<PortSpec> ins = new ArrayList<>();
		final List<PortSpec> outs = new ArrayList<>();
	}

	/**
	 * Keyed by node id. Position is not part of a layout, so moving a node keeps its entry.
	 * recompile and undoStep clear it.
	 */
	private final Map<Integer, Layout> layouts = new HashMap<>();
	/**
	 * Marker value in literalPort meaning the node's field is being edited, not a port literal.
	 */
	private static final String FIELD_KEY = "#field";

	private Layout layout(NodeGraph.Node n) {
		// Computed on first use after each clear, then reused by drawing, hit-testing and wire
		// drawing.
		return this.layouts.computeIfAbsent(n.id, id -> this.computeLayout(n));
	}

	/**
	 * An unknown type gets a fixed box 80 wide, one title and one row tall, with no ports.
	 */
	private Layout computeLayout(NodeGraph.Node n) {
		Layout l = new Layout();
		NodeType t = n.nodeType();
		if (t == null) {
			l.w = 80;
			l.h = TITLE_H + ROW_H;
			return l;
		}
		l.fieldRows = t.hasField() ? 1 : 0;
		l.ins.addAll(t.inputs());
		l.outs.addAll(t.outputs());

		int widest = 0;
		// Inputs form the left column and outputs the right, sharing rows, so the row count is the
		// larger list size.
		int rows = Math.max(l.ins.size(), l.outs.size());
		for (int i = 0; i < rows; i++) {
			int left = 0;
			if (i < l.ins.size()) {
				PortSpec p = l.ins.get(i);
				// Left column width is the 8-pixel label offset plus the label, plus a 4-pixel gap
				// and the literal box when one is shown. A 20-pixel label with a 30-pixel literal
				// gives 62; a 25-pixel output label adds 33, and the row needs 62 + 33 + 12 = 107.
				left = 8 + this.font.width(p.name());
				if (this.hasLiteralBox(n, p)) {
					left += 4 + this.literalWidth(n, p);
				}
			}
			// An output label needs its width plus 8, and 12 more separates the two columns.
			int right = i < l.outs.size() ? this.font.width(l.outs.get(i).name()) + 6 + 2 : 0;
			widest = Math.max(widest, left + right + 12);
		}
		if (l.fieldRows > 0) {
			// The centred field text needs its own width plus 16.
			widest = Math.max(widest, this.font.width(this.fieldText(n)) + 16);
		}
		// Width is at least 70 and at least the title width plus 14.
		l.w = Math.max(70, Math.max(widest, this.font.width(t.title()) + 14));
		// Title, one line per row, plus 3 pixels of padding. Two port rows and a field line give
		// 12 + 3 × 12 + 3 = 51.
		l.h = TITLE_H + (rows + l.fieldRows) * ROW_H + 3;
		return l;
	}

	private boolean hasLiteralBox(NodeGraph.Node n, PortSpec p) {
		// A literal box appears only on an input whose type takes a literal and that has no
		// incoming wire.
		return p.input() && p.type().hasLiteral() && this.graph.wireInto(n.id, p.name()) == null;
	}

	private int literalWidth(NodeGraph.Node n, PortSpec p) {
		// Text width plus 6, clamped to 24–90. A 10-pixel value like "12" gives 16, which becomes
		// 24.
		return Mth.clamp(this.font.width(this.literalText(n, p)) + 6, LIT_MIN_W, LIT_MAX_W);
	}

	/** The literal's display value; checkboxes normalize to true/false so the label matches the click. */
	private String literalText(NodeGraph.Node n, PortSpec p) {
		// Falls back to the port's default when the node has no stored literal.
		String v = n.literals.getOrDefault(p.name(), p.def());
		if (this.graph.portType(n, p) == PortType.BOOL) {
			// Any value other than "true", ignoring case, shows as false. The toggle in
			// mouseClicked reads it the same way.
			return "true".equalsIgnoreCase(v.trim()) ? "true" : "false";
		}
		return v;
	}

	private String fieldText(NodeGraph.Node n) {
		NodeType t = n.nodeType();
		if (t != null && t.usesVariable()) {
			// Variable nodes show the variable's name, or a placeholder when the stored id
			// resolves to nothing.
			NodeGraph.Variable v = this.graph.variableOf(n);
			return v == null ? "(pick a variable)" : v.name;
		}
		// Reference nodes show the referenced node's field, not their own stored id.
		if (t != null && t.refersTo() != null) {
			NodeGraph.Node target = this.graph.refTarget(n);
			return target == null
					? (t.field() == NodeType.Field.TIMER ? "(pick a timer)" : "(pick an event)")
					: target.field;
		}
		return n.field;
	}

	/**
	 * True only for variable or reference nodes whose target cannot be resolved. drawNodes then
	 * colours the field text red.
	 */
	private boolean fieldMissing(NodeGraph.Node n) {
		NodeType t = n.nodeType();
		if (t == null) {
			return false;
		}
		if (t.usesVariable()) {
			return this.graph.variableOf(n) == null;
		}
		return t.refersTo() != null && this.graph.refTarget(n) == null;
	}

	/** World position of a port's dot. */
	private float[] portPos(NodeGraph.Node n, Layout l, PortSpec p) {
		// Row index within its column, shifted down by the field line, then centred in the row.
		// The second input of a node with a field sits at n.y + 12 + 2 × 12 + 6 = n.y + 42. Inputs
		// sit on the left edge, outputs on the right.
		int idx = p.input() ? l.ins.indexOf(p) : l.outs.indexOf(p);
		float y = n.y + TITLE_H + (l.fieldRows + idx) * ROW_H + ROW_H / 2f;
		return new float[]{p.input() ? n.x : n.x + l.w, y};
	}

	/**
	 * When the port is unknown it returns the node's top-left corner, so a wire to it is still
	 * drawn.
	 */
	private float[] portPos(NodeGraph.Node n, String port, boolean input) {
		NodeType t = n.nodeType();
		PortSpec p = t == null ? null : t.port(port, input);
		if (p == null) {
			return new float[]{n.x, n.y};
		}
		return this.portPos(n, this.layout(n), p);
	}

	// --- Hit testing ----------------------------------------------------------------------

	private record PortHit(NodeGraph.Node node, PortSpec port) {
	}

	private PortHit portAt(float wx, float wy) {
		// Hit radius is at least 5 world units and grows when zoomed out, so it covers at least 5
		// screen pixels. At zoom 0.5 it is 10 world units.
		float r = Math.max(5f, 5f / this.zoom);
		for (int i = this.graph.nodes.size() - 1; i >= 0; i--) { // top nodes render last, test first
			NodeGraph.Node n = this.graph.nodes.get(i);
			NodeType t = n.nodeType();
			if (t == null) {
				continue;
			}
			Layout l = this.layout(n);
			for (PortSpec p : t.ports()) {
				float[] pp = this.portPos(n, l, p);
				// A square test on both axes, not a distance check.
				if (Math.abs(wx - pp[0]) <= r && Math.abs(wy - pp[1]) <= r) {
					return new PortHit(n, p);
				}
			}
		}
		return null;
	}

	private NodeGraph.Node nodeAt(float wx, float wy) {
		// Checked back to front, so the topmost of overlapping nodes wins.
		for (int i = this.graph.nodes.size() - 1; i >= 0; i--) {
			NodeGraph.Node n = this.graph.nodes.get(i);
			Layout l = this.layout(n);
			if (wx >= n.x && wx <= n.x + l.w && wy >= n.y && wy <= n.y + l.h) {
				return n;
			}
		}
		return null;
	}

	// --- Rendering ------------------------------------------------------------------------

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// super.render is not called. The background, chrome and widgets are all drawn explicitly
		// below.
		this.renderBackground(g, mouseX, mouseY, partialTick);
		int cl = this.canvasLeft(), ct = this.canvasTop(), cr = this.canvasRight(), cb = this.canvasBottom();
		// A 1-pixel black frame around the canvas.
		g.fill(cl - 1, ct - 1, cr + 1, cb + 1, 0xFF000000);
		g.fill(cl, ct, cr, cb, COL_CANVAS);

		// The scissor clips everything drawn in world space to the canvas rectangle.
		g.enableScissor(cl, ct, cr, cb);
		g.pose().pushPose();
		// Translate to the canvas origin, scale, then offset by the camera. This is the same
		// mapping as toScreenX and toScreenY, so everything inside is drawn in world coordinates.
		g.pose().translate(cl, ct, 0);
		g.pose().scale(this.zoom, this.zoom, 1f);
		g.pose().translate(-this.camX, -this.camY, 0);

		// Wires are drawn before nodes, so node bodies cover wire ends.
		this.drawGrid(g, cr - cl, cb - ct);
		this.drawWires(g, mouseX, mouseY);
		NodeGraph.Node hovered = this.drawNodes(g);
		if (this.drag == Drag.BOX) {
			float x0 = this.toWorldX(this.dragStartX), y0 = this.toWorldY(this.dragStartY);
			float x1 = this.toWorldX(mouseX), y1 = this.toWorldY(mouseY);
			g.pose().pushPose();
			// z 900 lifts the selection rectangle above nodes, whose layers are 1, 2, 3 and so on.
			g.pose().translate(0, 0, 900);
			fillF(g, Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), 0x30FFAA00);
			g.pose().popPose();
		}
		g.pose().popPose();
		g.disableScissor();

		this.drawTopBar(g);
		this.drawVarPanel(g);
		this.drawBottomBar(g);

		// Widgets (buttons, variable panel) after chrome, so they draw over panels.
		for (Renderable r : this.renderables) {
			r.render(g, mouseX, mouseY, partialTick);
		}
		// The inline editor is drawn at z 950, above nodes but below the menu at 1000.
		if (this.literalNode != null) {
			g.pose().pushPose();
			g.pose().translate(0, 0, 950);
			this.literalBox.render(g, mouseX, mouseY, partialTick);
			g.pose().popPose();
		}
		if (this.menuOpen) {
			this.drawMenu(g, mouseX, mouseY, partialTick);
		} else if (this.drag == Drag.NONE && this.inCanvas(mouseX, mouseY) && this.literalNode == null) {
			this.drawHoverTooltip(g, mouseX, mouseY, hovered);
		}
	}

	private void drawGrid(GuiGraphics g, int viewW, int viewH) {
		// Grid lines are 20 world units apart and are skipped when they would be under 6 screen
		// pixels apart.
		float step = 20;
		if (step * this.zoom < 6) {
			return;
		}
		// Lines start at the grid multiple at or before the camera, so they stay fixed to the
		// world while panning. camX −35 gives floor(−1.75) × 20 = −40.
		float x0 = (float) Math.floor(this.camX / step) * step;
		float y0 = (float) Math.floor(this.camY / step) * step;
		float x1 = this.camX + viewW / this.zoom, y1 = this.camY + viewH / this.zoom;
		// Thickness of 1/zoom world units keeps each line one screen pixel wide.
		float t = 1f / this.zoom;
		for (float x = x0; x <= x1; x += step) {
			fillF(g, x, this.camY, x + t, y1, COL_GRID);
		}
		for (float y = y0; y <= y1; y += step) {
			fillF(g, this.camX, y, x1, y + t, COL_GRID);
		}
	}

	private void drawWires(GuiGraphics g, int mouseX, int mouseY) {
		// A wire is skipped if either end node no longer exists.
		for (NodeGraph.Wire w : this.graph.wires) {
			NodeGraph.Node a = this.graph.node(w.fromNode());
			NodeGraph.Node b = this.graph.node(w.toNode());
			if (a == null || b == null) {
				continue;
			}
			float[] p0 = this.portPos(a, w.fromPort(), false);
			float[] p1 = this.portPos(b, w.toPort(), true);
			NodeType at = a.nodeType();
			PortSpec spec = at == null ? null : at.port(w.fromPort(), false);
			// Colour comes from the source port's type as resolved by graph.portType. An unknown
			// port gives grey.
			int color = spec == null ? 0xFFAAAAAA : this.graph.portType(a, spec).color();
			// Execution wires are drawn thicker than data wires.
			float width = spec != null && spec.type() == PortType.EXEC ? 2.2f : 1.6f;
			this.drawCurve(g, p0[0], p0[1], p1[0], p1[1], width, color);
		}
		// The live wire always runs from the output side to the input side. When dragging from an
		// input, the mouse is the start point, so the curve's tangents point the same way as
		// finished wires.
		if (this.drag == Drag.WIRE && this.wireNode != null) {
			float[] p = this.portPos(this.wireNode, this.layout(this.wireNode), this.wirePort);
			float mx = this.toWorldX(mouseX), my = this.toWorldY(mouseY);
			int color = this.graph.portType(this.wireNode, this.wirePort).color();
			if (this.wirePort.input()) {
				this.drawCurve(g, mx, my, p[0], p[1], 1.8f, color);
			} else {
				this.drawCurve(g, p[0], p[1], mx, my, 1.8f, color);
			}
		}
		// Flushes the wire quads before nodes are drawn over them.
		g.flush();
	}

	/** A horizontal-tangent bezier, segment by segment (line quads, drawn in world space). */
	private void drawCurve(GuiGraphics g, float x0, float y0, float x1, float y1, float width, int color) {
		// Control points sit half the horizontal gap away, at least 30, so short or backward wires
		// still bend outward. For x0 = 0 and x1 = 100, d = 50.
		float d = Math.max(30f, Math.abs(x1 - x0) * 0.5f);
		float cx0 = x0 + d, cx1 = x1 - d;
		// A cubic bezier approximated by 24 straight quads.
		int segments = 24;
		float px = x0, py = y0;
		for (int i = 1; i <= segments; i++) {
			float t = (float) i / segments, u = 1 - t;
			float x = u * u * u * x0 + 3 * u * u * t * cx0 + 3 * u * t * t * cx1 + t * t * t * x1;
			// The y control points repeat y0 and y1, so the curve leaves and enters each port
			// horizontally.
			float y = u * u * u * y0 + 3 * u * u * t * y0 + 3 * u * t * t * y1 + t * t * t * y1;
			this.segment(g, px, py, x, y, width, color);
			px = x;
			py = y;
		}
	}

	private void segment(GuiGraphics g, float x0, float y0, float x1, float y1, float width, int color) {
		float dx = x1 - x0, dy = y1 - y0;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		// Skips zero-length steps, which would divide by zero below.
		if (len < 0.001f) {
			return;
		}
		// (nx, ny) is the half-width normal. (ex, ey) stretches each end along the segment by 0.35
		// × width, so consecutive quads overlap at the bends.
		float nx = -dy / len * width / 2, ny = dx / len * width / 2;
		float ex = dx / len * width * 0.35f, ey = dy / len * width * 0.35f; // overlap the joints
		// Vertices go straight into the GUI quad buffer using the current pose, so they follow the
		// world transform set in render.
		VertexConsumer vc = g.bufferSource().getBuffer(RenderType.gui());
		Matrix4f m = g.pose().last().pose();
		float ax = x0 - ex, ay = y0 - ey, bx = x1 + ex, by = y1 + ey;
		// The quad is emitted once, then again with the vertex order reversed, so one of
		// the two windings faces the viewer whichever way the segment runs.
		vc.addVertex(m, ax + nx, ay + ny, 0).setColor(color);
		vc.addVertex(m, ax - nx, ay - ny, 0).setColor(color);
		vc.addVertex(m, bx - nx, by - ny, 0).setColor(color);
		vc.addVertex(m, bx + nx, by + ny, 0).setColor(color);
		vc.addVertex(m, bx + nx, by + ny, 0).setColor(color);
		vc.addVertex(m, bx - nx, by - ny, 0).setColor(color);
		vc.addVertex(m, ax - nx, ay - ny, 0).setColor(color);
		vc.addVertex(m, ax + nx, ay + ny, 0).setColor(color);
	}

	private void fillF(GuiGraphics g, float x0, float y0, float x1, float y1, int color) {
		VertexConsumer vc = g.bufferSource().getBuffer(RenderType.gui());
		// Draws a fill at float coordinates. GuiGraphics.fill takes integers, which would snap to
		// whole world units when zoomed.
		Matrix4f m = g.pose().last().pose();
		vc.addVertex(m, x0, y0, 0).setColor(color);
		vc.addVertex(m, x0, y1, 0).setColor(color);
		vc.addVertex(m, x1, y1, 0).setColor(color);
		vc.addVertex(m, x1, y0, 0).setColor(color);
		// Flushed at once so the fill appears before any later drawing.
		g.flush();
	}

	private NodeGraph.Node drawNodes(GuiGraphics g) {
		NodeGraph.Node hovered = null;
		// Each node gets a higher z than the previous one, so later nodes in the list draw over
		// earlier ones. Clicking a node moves it to the end of the list.
		int layer = 1;
		for (NodeGraph.Node n : this.graph.nodes) {
			Layout l = this.layout(n);
			NodeType t = n.nodeType();
			g.pose().pushPose();
			g.pose().translate(n.x, n.y, layer++);
			int w = Math.round(l.w), h = Math.round(l.h);
			boolean selected = this.selection.contains(n.id);
			// Border priority: selected beats issue beats plain black.
			int border = selected ? COL_SELECTED : this.issueNodes.contains(n.id) ? COL_ISSUE : 0xFF000000;
			g.fill(-1, -1, w + 1, h + 1, border);
			g.fill(0, 0, w, h, COL_BODY);

			// Title colour follows the node kind. Unknown types get grey.
			int title = t == null ? 0xFF555555 : switch (t.kind()) {
				case EVENT -> COL_TITLE_EVENT;
				case EXEC -> COL_TITLE_EXEC;
				case PURE -> COL_TITLE_PURE;
			};
			g.fill(0, 0, w, TITLE_H, title);
			// An unknown type shows "? " followed by its stored type id.
			g.drawString(this.font, t == null ? "? " + n.type : t.title(), 4, 2, 0xFFFFFFFF, false);

			if (t != null) {
				if (l.fieldRows > 0) {
					int fy = TITLE_H + 1;
					g.fill(4, fy, w - 4, fy + ROW_H - 2, COL_LIT_BG);
					String ft = this.fieldText(n);
					// Red when the target is missing, white for free-text NAME fields, amber for
					// pick-list fields.
					int fc = this.fieldMissing(n) ? COL_ISSUE : t.field() == NodeType.Field.NAME ? 0xFFFFFFFF : 0xFFFFD27F;
					// Centred horizontally in the node.
					g.drawString(this.font, ft, (w - this.font.width(ft)) / 2, fy + 1, fc, false);
				}
				for (PortSpec p : l.ins) {
					this.drawPort(g, n, l, p);
				}
				for (PortSpec p : l.outs) {
					this.drawPort(g, n, l, p);
				}
			}
			g.pose().popPose();
		}
		return hovered;
	}

	private void drawPort(GuiGraphics g, NodeGraph.Node n, Layout l, PortSpec p) {
		float[] pp = this.portPos(n, l, p);
		// portPos works in world coordinates. The pose is already translated to the node, so the
		// node origin is subtracted.
		int px = Math.round(pp[0] - n.x), py = Math.round(pp[1] - n.y);
		PortType type = this.graph.portType(n, p);
		// Execution inputs can have several incoming wires, so all wires are scanned. Data inputs
		// use wireInto, and outputs count as wired if any wire leaves them.
		boolean wired = p.input()
				? (p.type() == PortType.EXEC
				? this.graph.wires.stream().anyMatch(w -> w.toNode() == n.id && w.toPort().equals(p.name()))
				: this.graph.wireInto(n.id, p.name()) != null)
				: !this.graph.wiresFrom(n.id, p.name()).isEmpty();
		int c = type.color();
		int half = PORT / 2;
		// An unwired pip is drawn hollow by filling its inside with the body colour.
		if (type == PortType.EXEC) {
			// Exec pips are right-pointing arrows.
			for (int i = 0; i < PORT; i++) {
				// Each pixel row widens then narrows, drawing a right-pointing arrow. For PORT 6
				// the spans are 0, 1, 2, 2, 1, 0, so the rows are 2 to 4 pixels wide.
				int span = i < half ? i : PORT - 1 - i;
				g.fill(px - half, py - half + i, px - half + span + 2, py - half + i + 1, c);
			}
			if (!wired) {
				g.fill(px - half + 1, py - 1, px - half + 2, py + 1, COL_BODY);
			}
		} else {
			g.fill(px - half, py - half, px + half, py + half, c);
			if (!wired) {
				g.fill(px - half + 1, py - half + 1, px + half - 1, py + half - 1, COL_BODY);
			}
		}
		// Text is drawn 4 pixels above the row centre so it sits vertically centred.
		int ty = py - 4;
		if (p.input()) {
			// MARGIN + 2 = 8 is the same label offset computeLayout adds. beginLiteral and literalHit
			// use it too, so the drawn box, the hit area and the editor line up.
			int x = MARGIN + 2;
			g.drawString(this.font, p.name(), x, ty, COL_LABEL, false);
			if (this.hasLiteralBox(n, p)) {
				int lx = x + this.font.width(p.name()) + 4, lw = this.literalWidth(n, p);
				g.fill(lx, py - 5, lx + lw, py + 5, COL_LIT_BG);
				String text = this.literalText(n, p);
				String shown = this.font.plainSubstrByWidth(text, lw - 4);
				// Boolean literals show green for true and red for false. Other literals are light
				// grey.
				int col = type == PortType.BOOL ? ("true".equals(text) ? 0xFF7FE07F : 0xFFE07F7F) : 0xFFE6E6E6;
				// An empty literal shows a dimmed "" for text ports and nothing for other types.
				if (text.isEmpty()) {
					shown = type == PortType.TEXT ? "\"\"" : "";
					col = COL_DIM;
				}
				g.drawString(this.font, shown, lx + 2, ty, col, false);
			}
		} else {
			int w = Math.round(l.w);
			// Output labels are right-aligned, leaving the same 8-pixel inset from the right edge.
			g.drawString(this.font, p.name(), w - MARGIN - 2 - this.font.width(p.name()), ty, COL_LABEL, false);
		}
	}

	private void drawHoverTooltip(GuiGraphics g, int mouseX, int mouseY, NodeGraph.Node ignored) {
		// Hit-testing runs in world coordinates, so the tooltip matches what is drawn under the
		// cursor.
		float wx = this.toWorldX(mouseX), wy = this.toWorldY(mouseY);
		NodeGraph.Node n = this.nodeAt(wx, wy);
		if (n == null) {
			return;
		}
		NodeType t = n.nodeType();
		// A tooltip appears only while the pointer is over the title bar.
		if (t == null || wy > n.y + TITLE_H) {
			return;
		}
		List<FormattedCharSequence> lines = new ArrayList<>(
				this.font.split(Component.literal(t.description()), 200));
		// Each compiler issue on this node is added under the description, in red and prefixed
		// with "! ".
		for (NodeCompiler.Issue i : this.result.issues()) {
			if (i.nodeId() == n.id) {
				lines.addAll(this.font.split(Component.literal("! " + i.message()).withColor(0xFF7777), 200));
			}
		}
		g.pose().pushPose();
		// Raised above nodes so the tooltip is not hidden by them.
		g.pose().translate(0, 0, 900);
		g.renderTooltip(this.font, lines, mouseX, mouseY);
		g.pose().popPose();
	}

	private void drawTopBar(GuiGraphics g) {
		g.fill(MARGIN, MARGIN, this.width - MARGIN, MARGIN + TOP_H, COL_BAR);
		// " *" marks unsaved changes.
		Component title = this.changedSinceSave
				? Component.literal(this.title.getString() + " *") : this.title;
		g.drawString(this.font, title, MARGIN + 6, MARGIN + 6, 0xFFFFFFFF, false);
		String counts = this.graph.nodes.size() + " nodes";
		// The node count sits 6 pixels after the title.
		g.drawString(this.font, counts, MARGIN + 12 + this.font.width(title), MARGIN + 6, COL_DIM, false);
	}

	private void drawVarPanel(GuiGraphics g) {
		// The panel background starts where the canvas top does and ends at the canvas bottom.
		int top = MARGIN + TOP_H + 2;
		int bottom = this.canvasBottom();
		g.fill(MARGIN, top, MARGIN + VAR_W, bottom, COL_BAR);
		int rowsTop = MARGIN + TOP_H + 4 + 14 + 4;
		if (this.graph.variables.isEmpty()) {
			int y = rowsTop;
			// With no variables, a wrapped hint is shown in place of rows.
			for (var line : this.font.split(Component.translatable("screen.create_plc.nodes.no_variables"), VAR_W - 10)) {
				g.drawString(this.font, line, MARGIN + 5, y, COL_DIM, false);
				y += 10;
			}
			return;
		}
		// Row decorations (dividers, start labels); the widgets draw themselves.
		for (int i = 0; i < this.graph.variables.size(); i++) {
			// Same row position and visibility test as rebuildVarWidgets, so dividers and labels
			// line up with the widgets.
			int y = rowsTop + i * VAR_ROW_H - this.varScroll;
			if (y < rowsTop || y + VAR_ROW_H > bottom) {
				continue;
			}
			NodeGraph.Variable v = this.graph.variables.get(i);
			g.fill(MARGIN + 2, y + VAR_ROW_H - 3, MARGIN + VAR_W - 2, y + VAR_ROW_H - 2, 0xFF3A3A3A);
			g.drawString(this.font, "start", MARGIN + 6, y + 16, COL_DIM, false);
			// A colour strip on each row's left edge shows the variable's type.
			g.fill(MARGIN + 1, y, MARGIN + 3, y + 12, v.type.color());
		}
	}

	private void drawBottomBar(GuiGraphics g) {
		int top = this.height - MARGIN - BOTTOM_H;
		g.fill(MARGIN, top, this.width - MARGIN, this.height - MARGIN, COL_BAR);
		String line1;
		int c1;
		// Order of precedence: a pending status message, then an over-long Lua output, then
		// all-clear, then the issue count with the current issue.
		if (this.status != null) {
			line1 = this.status;
			c1 = this.statusColor;
		} else if (this.result.lua().length() > PlcBlockEntity.MAX_NODE_LUA_LENGTH) {
			line1 = Component.translatable("screen.create_plc.nodes.too_big",
					this.result.lua().length(), PlcBlockEntity.MAX_NODE_LUA_LENGTH).getString();
			c1 = COL_ISSUE;
		} else if (this.result.issues().isEmpty()) {
			line1 = Component.translatable("screen.create_plc.nodes.no_issues").getString();
			c1 = 0xFF7FE07F;
		} else {
			int n = this.result.issues().size();
			// floorMod keeps the cursor in range as the number of issues changes. Cursor 5 with 3
			// issues shows issue 2.
			NodeCompiler.Issue first = this.result.issues().get(Math.floorMod(this.issueCursor, n));
			line1 = Component.translatable("screen.create_plc.nodes.issues", n, first.message()).getString();
			c1 = 0xFFE6B450;
		}
		// Both lines are cut to the bar's inner width.
		int maxW = this.width - MARGIN * 2 - 8;
		g.drawString(this.font, this.font.plainSubstrByWidth(line1, maxW), MARGIN + 4, top + 2, c1, false);
		String line2 = Component.translatable("screen.create_plc.nodes.hint").getString();
		g.drawString(this.font, this.font.plainSubstrByWidth(line2, maxW), MARGIN + 4, top + 12, COL_DIM, false);
	}

	// --- The add menu ---------------------------------------------------------------------

	private void openMenu(int sx, int sy, NodeGraph.Node fromNode, PortSpec fromPort) {
		this.commitLiteral();
		this.menuOpen = true;
		// The menu is 150 wide and is pushed left if it would come within 10 pixels of the right
		// edge.
		this.menuX = Math.min(sx, this.width - 150 - 10);
		// Keep room for the description box beside the menu on at least one side.
		int need = 144 + 30 + 8;
		if (this.width - 4 - (this.menuX + 150) < need && this.menuX - 4 < need) {
			this.menuX = Math.max(4, this.width - 4 - need - 150);
		}
		// The menu is lifted so its 180-pixel maximum height fits above the bottom.
		this.menuY = Math.min(sy, this.height - 190);
		// The world point under the cursor is captured now; new nodes will be placed there.
		this.menuWorldX = this.toWorldX(sx);
		this.menuWorldY = this.toWorldY(sy);
		this.menuFromNode = fromNode;
		this.menuFromPort = fromPort;
		this.menuScroll = 0;
		this.menuSearch.setValue("");
		this.menuSearch.setX(this.menuX + 5);
		this.menuSearch.setY(this.menuY + 4);
		this.menuSearch.setFocused(true);
		// Screen focus is cleared, so no panel EditBox keeps receiving keys.
		this.setFocused(null); // the menu now owns the keyboard, not a panel widget
		this.buildMenuEntries();
	}

	private void closeMenu() {
		this.menuOpen = false;
		this.menuSearch.setFocused(false);
		this.menuFromNode = null;
		this.menuFromPort = null;
	}

	/**
	 * Entries follow catalog order. A header row is inserted each time the group differs from the
	 * previous kept entry, so a group listed in separate runs gets more than one header.
	 */
	private void buildMenuEntries() {
		this.menuEntries.clear();
		// The query is trimmed and lower-cased, and matches either the entry label or its group.
		String q = this.menuSearch.getValue().trim().toLowerCase(Locale.ROOT);
		String group = null;
		for (NodeType t : NodeCatalog.all()) {
			List<MenuEntry> forType = new ArrayList<>();
			// A variable node type gets one entry per variable, with targetId set to the
			// variable's id.
			if (t.usesVariable()) {
				for (NodeGraph.Variable v : this.graph.variables) {
					if (t.id().equals("add_var") && v.type != PortType.NUMBER) {
						continue; // add_var is offered for number variables only
					}
					forType.add(new MenuEntry(t.title() + " " + v.name, t.group(), t.id(), v.id, t.description()));
				}
			} else if (t.refersTo() != null) {
				for (NodeGraph.Node target : this.graph.nodes) {
					if (target.type.equals(t.refersTo())) {
						forType.add(new MenuEntry(t.title() + ": " + target.field, t.group(), t.id(),
								target.id, t.description()));
					}
				}
				if (forType.isEmpty()) {
					forType.add(new MenuEntry(t.title(), t.group(), t.id(), 0, t.description()));
				}
			} else {
				forType.add(new MenuEntry(t.title(), t.group(), t.id(), 0, t.description()));
			}
			for (MenuEntry e : forType) {
				if (!q.isEmpty() && !e.label().toLowerCase(Locale.ROOT).contains(q)
						&& !e.group().toLowerCase(Locale.ROOT).contains(q)) {
					continue;
				}
				// When opened from a port, only entries with at least one compatible port are
				// kept.
				if (this.menuFromPort != null && this.matchingPort(t, e.targetId()) == null) {
					continue; // cannot plug into where you dropped the wire
				}
				// Header rows have a null typeId, which is what header() checks.
				if (!e.group().equals(group)) {
					group = e.group();
					this.menuEntries.add(new MenuEntry(group, group, null, 0, ""));
				}
				this.menuEntries.add(e);
			}
		}
	}

	/** The port on {@code t} a new node would use to join {@code menuFromPort}, if any. */
	private PortSpec matchingPort(NodeType t, int varId) {
		// The dragged port's resolved type. New nodes must offer the opposite direction with a
		// compatible type.
		PortType have = this.graph.portType(this.menuFromNode, this.menuFromPort);
		for (PortSpec p : t.ports()) {
			// Only ports facing the other way can join the dragged port.
			if (p.input() == this.menuFromPort.input()) {
				continue;
			}
			PortType theirs = p.type();
			// A VARIABLE port takes the chosen variable's type, or NUMBER when the id resolves to
			// nothing.
			if (theirs == PortType.VARIABLE) {
				NodeGraph.Variable v = this.graph.variable(varId);
				theirs = v == null ? PortType.NUMBER : v.type;
			}
			// Compatibility is always tested as the input side accepting the output side's type.
			// Dragging from a NUMBER input checks NUMBER.accepts of the candidate output's type.
			boolean ok = this.menuFromPort.input() ? have.accepts(theirs) : theirs.accepts(have);
			if (ok) {
				return p;
			}
		}
		return null;
	}

	private int menuHeight() {
		// 20 pixels for the search line plus 10 per row, capped at 180, which leaves at most 16
		// visible rows.
		return Math.min(180, 20 + this.menuEntries.size() * 10);
	}

	private int menuVisibleRows() {
		return (this.menuHeight() - 20) / 10;
	}

	private void drawMenu(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		g.pose().pushPose();
		// z 1000 puts the menu above nodes, tooltips and the inline editor.
		g.pose().translate(0, 0, 1000);
		int w = 150, h = this.menuHeight();
		GuiPanel.draw(g, this.menuX, this.menuY, w, h);
		this.menuSearch.render(g, mouseX, mouseY, partialTick);
		if (this.menuSearch.getValue().isEmpty()) {
			g.drawString(this.font, Component.translatable("screen.create_plc.nodes.search"),
					this.menuX + 9, this.menuY + 6, COL_DIM, false);
		}
		int rows = this.menuVisibleRows();
		// Clamped here because mouseScrolled changes the scroll without bounds.
		this.menuScroll = Mth.clamp(this.menuScroll, 0, Math.max(0, this.menuEntries.size() - rows));
		MenuEntry hover = null;
		for (int i = 0; i < rows && i + this.menuScroll < this.menuEntries.size(); i++) {
			MenuEntry e = this.menuEntries.get(i + this.menuScroll);
			// Rows begin 19 pixels below the menu top. menuClicked uses the same offset.
			int y = this.menuY + 19 + i * 10;
			boolean over = mouseX >= this.menuX && mouseX < this.menuX + w
					&& mouseY >= y && mouseY < y + 10;
			if (e.header()) {
				g.drawString(this.font, e.label(), this.menuX + 4, y + 1, 0xFF9FB4D8, false);
			} else {
				if (over) {
					g.fill(this.menuX + 1, y, this.menuX + w - 1, y + 10, 0xFF465C8C);
					hover = e;
				}
				g.drawString(this.font, this.font.plainSubstrByWidth(e.label(), w - 16),
						this.menuX + 10, y + 1, 0xFFFFFFFF, false);
			}
		}
		if (this.menuEntries.isEmpty()) {
			g.drawString(this.font, Component.translatable("screen.create_plc.nodes.nothing_fits"),
					this.menuX + 6, this.menuY + 21, COL_DIM, false);
		}
		if (hover != null && !hover.description().isEmpty()) {
			this.drawMenuDescription(g, hover, w);
		}
		g.pose().popPose();
	}

	/** A description panel next to the menu: right-hand side when it fits, else left. */
	private void drawMenuDescription(GuiGraphics g, MenuEntry e, int menuW) {
		// Space on each side after an 8-pixel gap from the menu and a 4-pixel screen margin.
		int rightRoom = this.width - 4 - (this.menuX + menuW + 8);
		int leftRoom = this.menuX - 8 - 4;
		// Goes on the right when there are at least 178 pixels there, or when the right has at
		// least as much room as the left.
		boolean right = rightRoom >= 178 || rightRoom >= leftRoom;
		int room = right ? rightRoom : leftRoom;
		// Text width is the room minus padding, clamped to 60–170.
		int textW = Mth.clamp(room - 4 - 4, 60, 170);
		List<FormattedCharSequence> lines = new ArrayList<>(
				this.font.split(Component.literal(e.label()).withColor(0xFFD27F), textW));
		lines.addAll(this.font.split(Component.literal(e.description()), textW));
		int boxW = textW + 4 + 4;
		int boxH = lines.size() * 10 + 6;
		int x = right ? this.menuX + menuW + 8 : this.menuX - boxW - 8;
		// Moved up as needed to keep the box 4 pixels above the bottom edge.
		int y = Math.min(this.menuY, this.height - boxH - 4);
		GuiPanel.draw(g, x, y, boxW, boxH);
		int ty = y + 4;
		for (FormattedCharSequence line : lines) {
			g.drawString(this.font, line, x + 4, ty, COL_LABEL, false);
			ty += 10;
		}
	}

	private boolean menuClicked(double mx, double my, int button) {
		int w = 150;
		// A click outside closes the menu and returns false, so the same click goes on to normal
		// canvas handling.
		if (mx < this.menuX || mx >= this.menuX + w || my < this.menuY || my >= this.menuY + this.menuHeight()) {
			this.closeMenu();
			return false; // the click passes through and may pan, select, ...
		}
		// The top 18 pixels are the search box.
		if (my < this.menuY + 18) {
			this.menuSearch.mouseClicked(mx, my, button);
			this.menuSearch.setFocused(true); // the menu owns the keyboard
			return true;
		}
		// A click 45 pixels below the menu top gives (45 − 19) / 10 = 2, plus the scroll offset.
		int row = (int) ((my - this.menuY - 19) / 10) + this.menuScroll;
		if (row >= 0 && row < this.menuEntries.size() && !this.menuEntries.get(row).header()) {
			this.pickMenuEntry(this.menuEntries.get(row));
		}
		return true;
	}

	private void pickMenuEntry(MenuEntry e) {
		// At the node limit, a status message is shown and the menu closes with no snapshot.
		if (this.graph.nodes.size() >= NodeGraph.MAX_NODES) {
			this.setStatus(Component.translatable("screen.create_plc.nodes.too_many", NodeGraph.MAX_NODES).getString(), COL_ISSUE);
			this.closeMenu();
			return;
		}
		this.snapshot(null);
		NodeType t = NodeCatalog.get(e.typeId());
		NodeGraph.Node n = this.graph.addNode(e.typeId(), this.menuWorldX, this.menuWorldY);
		// Variable entries store the variable id as the field and copy the variable's start value
		// into a Value literal, if the node has one.
		if (t != null && t.usesVariable()) {
			n.field = String.valueOf(e.targetId());
			NodeGraph.Variable v = this.graph.variable(e.targetId());
			if (v != null && n.literals.containsKey("Value")) {
				n.literals.put("Value", v.init);
			}
		} else if (t != null && t.refersTo() != null && e.targetId() != 0) {
			// For reference entries, targetId carries the target node id. A value of 0 means no
			// target is known, and the field is left as addNode set it.
			n.field = String.valueOf(e.targetId()); // the target, when the menu already knows it
		}
		// Dropped from a port: snap the matching port under the cursor and wire it in.
		if (this.menuFromPort != null && t != null) {
			// The node is shifted so its matching port lands exactly where the wire was dropped. A
			// port at (n.x, n.y + 24) with a drop point of (100, 50) moves the node to (100, 26).
			PortSpec p = this.matchingPort(t, e.targetId());
			if (p != null) {
				Layout l = this.layout(n);
				float[] pp = this.portPos(n, l, p);
				n.x += this.menuWorldX - pp[0];
				n.y += this.menuWorldY - pp[1];
				// connect always takes the output end first, whichever side the drag started from.
				if (this.menuFromPort.input()) {
					this.graph.connect(n.id, p.name(), this.menuFromNode.id, this.menuFromPort.name());
				} else {
					this.graph.connect(this.menuFromNode.id, this.menuFromPort.name(), n.id, p.name());
				}
			}
		}
		this.selection.clear();
		this.selection.add(n.id);
		this.closeMenu();
		this.changed();
	}

	// --- Literal / field editing ----------------------------------------------------------

	private void beginLiteral(NodeGraph.Node n, PortSpec p) {
		// Any edit already open is committed before this one starts.
		this.commitLiteral();
		Layout l = this.layout(n);
		float[] pp = this.portPos(n, l, p);
		// Same x offset as drawPort and literalHit, so the editor covers the drawn box.
		float lx = n.x + MARGIN + 2 + this.font.width(p.name()) + 4;
		// The editor starts 6 world units above the row centre, covering the 12-pixel line.
		int sx = Math.round(this.toScreenX(lx)), sy = Math.round(this.toScreenY(pp[1] - 6));
		this.literalNode = n;
		this.literalPort = p.name();
		this.literalBox.setX(sx);
		this.literalBox.setY(sy);
		// Width follows the zoomed literal box plus 10, with a minimum of 70 pixels so short
		// values stay editable.
		this.literalBox.setWidth(Math.max(70, Math.round(this.literalWidth(n, p) * this.zoom) + 10));
		// Shows the raw stored value or the default, not the normalized display text.
		this.literalBox.setValue(n.literals.getOrDefault(p.name(), p.def()));
		this.literalBox.setFocused(true);
		this.literalBox.moveCursorToEnd(false);
		// The cursor goes to the end with the selection anchored at 0, so the whole value is
		// selected and typing replaces it.
		this.literalBox.setHighlightPos(0);
		// Screen focus is cleared, so panel widgets stop taking keys while the editor is open.
		this.setFocused(null);
	}

	private void beginFieldEdit(NodeGraph.Node n) {
		this.commitLiteral();
		Layout l = this.layout(n);
		this.literalNode = n;
		this.literalPort = FIELD_KEY;
		this.literalBox.setX(Math.round(this.toScreenX(n.x + 4)));
		// The editor is placed over the field line, just under the title bar.
		this.literalBox.setY(Math.round(this.toScreenY(n.y + TITLE_H)));
		this.literalBox.setWidth(Math.max(80, Math.round((l.w - 8) * this.zoom)));
		this.literalBox.setValue(n.field);
		this.literalBox.setFocused(true);
		this.literalBox.moveCursorToEnd(false);
		this.literalBox.setHighlightPos(0);
		this.setFocused(null);
	}

	private void commitLiteral() {
		if (this.literalNode == null) {
			return;
		}
		String value = this.literalBox.getValue();
		// Field names are trimmed. An empty or unchanged name is ignored.
		if (FIELD_KEY.equals(this.literalPort)) {
			String name = value.trim();
			if (!name.isEmpty() && !name.equals(this.literalNode.field)) {
				this.snapshot(null);
				this.literalNode.field = name;
				this.changed();
			}
		} else if (!value.equals(this.literalNode.literals.get(this.literalPort))) {
			this.snapshot(null);
			this.literalNode.literals.put(this.literalPort, value);
			this.changed();
		}
		// Always closes the editor, whether or not anything changed.
		this.cancelLiteral();
	}

	private void cancelLiteral() {
		// Clears the edit state without writing anything. Escape uses this to discard the typed
		// text.
		this.literalNode = null;
		this.literalPort = null;
		this.literalBox.setFocused(false);
	}

	/** Steps a dropdown field through its options; name fields open the inline editor instead. */
	private void cycleField(NodeGraph.Node n, int dir) {
		NodeType t = n.nodeType();
		if (t == null) {
			return;
		}
		List<String> options = new ArrayList<>();
		// Free-text NAME fields open the inline editor instead of cycling.
		if (t.field() == NodeType.Field.NAME) {
			this.beginFieldEdit(n);
			return;
		} else if (t.usesVariable()) {
			// Same add_var filter as the menu, so only number variables are offered.
			for (NodeGraph.Variable v : this.graph.variables) {
				if (t.id().equals("add_var") && v.type != PortType.NUMBER) {
					continue;
				}
				options.add(String.valueOf(v.id));
			}
		} else if (t.refersTo() != null) {
			for (NodeGraph.Node target : this.graph.nodes) {
				if (target.type.equals(t.refersTo())) {
					options.add(String.valueOf(target.id));
				}
			}
		} else {
			// Plain pick-list fields cycle through the type's fixed choices.
			options.addAll(t.choices());
		}
		// With nothing to choose, a hint names what to create first, and no snapshot is taken.
		if (options.isEmpty()) {
			String key = t.usesVariable() ? "screen.create_plc.nodes.need_variable"
					: t.field() == NodeType.Field.TIMER ? "screen.create_plc.nodes.need_timer"
					: "screen.create_plc.nodes.need_event";
			this.setStatus(Component.translatable(key).getString(), 0xFFE6B450);
			return;
		}
		// indexOf gives −1 when the current value is not in the list. Direction +1 then lands on
		// index 0, and −1 on index size − 2 (index 1 of 3).
		int i = options.indexOf(n.field);
		this.snapshot(null);
		n.field = options.get(Math.floorMod(i + dir, options.size()));
		if (t.usesVariable()) {
			NodeGraph.Variable v = this.graph.variableOf(n);
			// The Value literal follows the newly chosen variable's start value.
			if (v != null && n.literals.containsKey("Value")) {
				n.literals.put("Value", v.init);
			}
			// Another variable may have another type: drop wires that no longer fit.
			this.graph.pruneWires();
		}
		this.changed();
	}

	private void setStatus(String text, int color) {
		// Shown in place of the issue line until the next mouse click clears it.
		this.status = text;
		this.statusColor = color;
	}

	// --- Input ----------------------------------------------------------------------------

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		// Any click clears the status line. confirmDiscard stays set.
		this.status = null;
		// Clicks are offered in order to the menu, the inline editor, the widgets, the bottom bar,
		// and then the canvas.
		if (this.menuOpen && this.menuClicked(mx, my, button)) {
			return true;
		}
		if (this.literalNode != null) {
			if (this.literalBox.isMouseOver(mx, my)) {
				// Clicks inside the open editor go to it and do not commit.
				return this.literalBox.mouseClicked(mx, my, button);
			}
			// Clicking anywhere else commits the edit, then handles the click as usual.
			this.commitLiteral();
		}
		if (super.mouseClicked(mx, my, button)) {
			return true; // a widget (panel button / name box) took it
		}
		// Clicking the bottom bar cycles through issues. The empty check keeps jumpToNextIssue
		// from indexing an empty list.
		if (my >= this.height - MARGIN - BOTTOM_H && !this.result.issues().isEmpty()) {
			this.jumpToNextIssue();
			return true;
		}
		if (!this.inCanvas(mx, my)) {
			return false;
		}
		// Clears focus so a panel EditBox stops taking keys once the canvas is used.
		this.setFocused(null); // a click anywhere else drops any panel EditBox focus
		float wx = this.toWorldX(mx), wy = this.toWorldY(my);
		this.dragStartX = mx;
		this.dragStartY = my;
		this.dragMoved = false;
		this.dragButton = button;

		// Right and middle buttons start a pan. A right click with no movement opens the menu on
		// release, and a right click on a field line cycles it backwards first.
		if (button == 1 || button == 2) {
			// Right click a field cycles it back; right-drag pans.
			if (button == 1) {
				NodeGraph.Node n = this.nodeAt(wx, wy);
				if (n != null && this.fieldHit(n, wy)) {
					this.cycleField(n, -1);
					return true;
				}
			}
			this.drag = Drag.PAN;
			return true;
		}
		if (button != 0) {
			return false;
		}

		// Ports are tested before node bodies because the pips sit on the node edges.
		PortHit hit = this.portAt(wx, wy);
		if (hit != null) {
			// Pulling on an occupied data input detaches its wire and keeps dragging it.
			if (hit.port().input() && hit.port().type() != PortType.EXEC) {
				// The removed wire's source output becomes the drag start, so the wire can be
				// dropped somewhere else.
				NodeGraph.Wire w = this.graph.wireInto(hit.node().id, hit.port().name());
				if (w != null) {
					this.snapshot(null);
					this.graph.wires.remove(w);
					this.changed();
					NodeGraph.Node src = this.graph.node(w.fromNode());
					if (src != null && src.nodeType() != null) {
						this.wireNode = src;
						this.wirePort = src.nodeType().port(w.fromPort(), false);
						this.drag = Drag.WIRE;
					}
					return true;
				}
			}
			// Dragging from a free port, an output, or an execution input starts a new wire.
			this.wireNode = hit.node();
			this.wirePort = hit.port();
			this.drag = Drag.WIRE;
			return true;
		}

		NodeGraph.Node n = this.nodeAt(wx, wy);
		if (n != null) {
			// Raise the node above everything so it also draws on top of other nodes, not just wires.
			this.graph.nodes.remove(n);
			this.graph.nodes.add(n);
			// Clicking the field line cycles it forward.
			if (this.fieldHit(n, wy)) {
				this.cycleField(n, 1);
				return true;
			}
			PortSpec lit = this.literalHit(n, wx, wy);
			if (lit != null) {
				// Boolean literals flip on click. Other literals open the inline editor.
				if (this.graph.portType(n, lit) == PortType.BOOL) {
					this.snapshot(null);
					boolean v = "true".equalsIgnoreCase(n.literals.getOrDefault(lit.name(), "false").trim());
					n.literals.put(lit.name(), v ? "false" : "true");
					this.changed();
				} else {
					this.beginLiteral(n, lit);
				}
				return true;
			}
			// Shift or Ctrl toggles the node in or out of the selection. A plain click on an
			// unselected node replaces the selection; on a selected node it keeps the selection so
			// a group can be dragged together.
			if (hasShiftDown() || hasControlDown()) {
				if (!this.selection.remove(n.id)) {
					this.selection.add(n.id);
				}
			} else if (!this.selection.contains(n.id)) {
				this.selection.clear();
				this.selection.add(n.id);
			}
			this.drag = Drag.MOVE;
			return true;
		}
		// An empty-canvas click starts box selection. Without modifiers it first clears the
		// selection, so the box replaces it.
		if (!hasShiftDown() && !hasControlDown()) {
			this.selection.clear();
		}
		this.drag = Drag.BOX;
		return true;
	}

	private boolean fieldHit(NodeGraph.Node n, float wy) {
		NodeType t = n.nodeType();
		// The field line is the row just below the title. It counts only for types that have a
		// field.
		return t != null && t.hasField() && wy >= n.y + TITLE_H && wy < n.y + TITLE_H + ROW_H;
	}

	private PortSpec literalHit(NodeGraph.Node n, float wx, float wy) {
		Layout l = this.layout(n);
		for (PortSpec p : l.ins) {
			if (!this.hasLiteralBox(n, p)) {
				continue;
			}
			float[] pp = this.portPos(n, l, p);
			// Same x range as the drawn box, with a vertical tolerance of ±5 matching its 10-pixel
			// height.
			float lx = n.x + MARGIN + 2 + this.font.width(p.name()) + 4;
			if (wx >= lx && wx <= lx + this.literalWidth(n, p) && Math.abs(wy - pp[1]) <= 5) {
				return p;
			}
		}
		return null;
	}

	private void jumpToNextIssue() {
		List<NodeCompiler.Issue> issues = this.result.issues();
		// The cursor advances even when the issue's node no longer exists.
		NodeCompiler.Issue issue = issues.get(Math.floorMod(this.issueCursor, issues.size()));
		this.issueCursor++;
		NodeGraph.Node n = this.graph.node(issue.nodeId());
		if (n != null) {
			Layout l = this.layout(n);
			// Centres the node in the view. A node at x 200 and 100 wide, in a 400-pixel canvas at
			// zoom 1, gives camX = 250 − 200 = 50.
			this.camX = n.x + l.w / 2 - (this.canvasRight() - this.canvasLeft()) / 2f / this.zoom;
			this.camY = n.y + l.h / 2 - (this.canvasBottom() - this.canvasTop()) / 2f / this.zoom;
			this.selection.clear();
			this.selection.add(n.id);
		}
	}

	@Override
	public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
		if (this.drag == Drag.NONE) {
			// With no canvas drag active, the event goes to the widgets, for example to
			// drag-select text in a panel EditBox.
			return super.mouseDragged(mx, my, button, dx, dy);
		}
		// Manhattan distance from the press point.
		if (Math.abs(mx - this.dragStartX) + Math.abs(my - this.dragStartY) > 3) {
			this.dragMoved = true;
		}
		switch (this.drag) {
			case PAN -> {
				// Screen-pixel deltas are divided by zoom to get world units, so the world follows
				// the pointer at any zoom.
				this.camX -= (float) (dx / this.zoom);
				this.camY -= (float) (dy / this.zoom);
			}
			case MOVE -> {
				if (this.dragMoved) {
					// Only the first moved event of a drag snapshots. The key is reset on release
					// in mouseReleased.
					this.snapshot("move");
					for (int id : this.selection) {
						NodeGraph.Node n = this.graph.node(id);
						if (n != null) {
							// Every selected node moves by the same world delta.
							n.x += (float) (dx / this.zoom);
							n.y += (float) (dy / this.zoom);
						}
					}
				}
			}
			default -> {
				// Wire and box dragging read the live mouse position; nothing to accumulate.
			}
		}
		return true;
	}

	@Override
	public boolean mouseReleased(double mx, double my, int button) {
		Drag d = this.drag;
		// Reset before handling, so every branch leaves the screen with no active drag.
		this.drag = Drag.NONE;
		switch (d) {
			case PAN -> {
				// A right click with no movement opens the add menu at the pointer. A middle click
				// never does.
				if (!this.dragMoved && this.dragButton == 1 && this.inCanvas(mx, my)) {
					this.openMenu((int) mx, (int) my, null, null);
				}
			}
			case MOVE -> {
				// Cleared so the next drag takes its own snapshot.
				this.lastSnapshotKey = null;
				if (this.dragMoved) {
					// Recompiles only when nodes actually moved.
					this.changed();
				}
			}
			case WIRE -> this.finishWire(mx, my);
			case BOX -> {
				// Box corners are in world coordinates. Nodes that overlap the box at all are
				// added to the selection, not just those fully inside.
				float x0 = Math.min(this.toWorldX(this.dragStartX), this.toWorldX(mx));
				float x1 = Math.max(this.toWorldX(this.dragStartX), this.toWorldX(mx));
				float y0 = Math.min(this.toWorldY(this.dragStartY), this.toWorldY(my));
				float y1 = Math.max(this.toWorldY(this.dragStartY), this.toWorldY(my));
				for (NodeGraph.Node n : this.graph.nodes) {
					Layout l = this.layout(n);
					if (n.x < x1 && n.x + l.w > x0 && n.y < y1 && n.y + l.h > y0) {
						this.selection.add(n.id);
					}
				}
			}
			default -> {
				// With no drag active, the event goes to the widgets.
				return super.mouseReleased(mx, my, button);
			}
		}
		return true;
	}

	private void finishWire(double mx, double my) {
		NodeGraph.Node fromNode = this.wireNode;
		PortSpec fromPort = this.wirePort;
		// Cleared before any early return, so the next render stops drawing the live wire.
		this.wireNode = null;
		this.wirePort = null;
		if (fromNode == null || fromPort == null) {
			return;
		}
		PortHit hit = this.portAt(this.toWorldX(mx), this.toWorldY(my));
		if (hit != null) {
			// Drops on a port facing the same way, or on the wire's own node, are ignored.
			if (hit.port().input() == fromPort.input() || hit.node() == fromNode) {
				return;
			}
			// The copy is pushed only when connect succeeds, so a rejected connection leaves no
			// undo step.
			NodeGraph before = this.graph.copy();
			boolean ok = fromPort.input()
					? this.graph.connect(hit.node().id, hit.port().name(), fromNode.id, fromPort.name())
					: this.graph.connect(fromNode.id, fromPort.name(), hit.node().id, hit.port().name());
			if (ok) {
				this.undo.push(before);
				this.redo.clear();
				this.lastSnapshotKey = null;
				this.changedSinceSave = true;
				this.changed();
			} else {
				// A rejected connection reports both resolved type names.
				this.setStatus(Component.translatable("screen.create_plc.nodes.wrong_type",
						this.graph.portType(fromNode, fromPort).displayName(),
						this.graph.portType(hit.node(), hit.port()).displayName()).getString(), COL_ISSUE);
			}
			return;
		}
		// Dropped on empty canvas: offer a node the wire can attach to.
		if (this.inCanvas(mx, my) && this.nodeAt(this.toWorldX(mx), this.toWorldY(my)) == null) {
			this.openMenu((int) mx, (int) my, fromNode, fromPort);
		}
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
		if (this.menuOpen) {
			// Two rows per notch. drawMenu clamps the result.
			this.menuScroll -= (int) Math.signum(scrollY) * 2;
			return true;
		}
		// Left of the canvas and below the top bar, the wheel scrolls the variable panel one row
		// per notch. Widgets sit at absolute positions, so they are rebuilt.
		if (mx < this.canvasLeft() && my > MARGIN + TOP_H) {
			this.varScroll -= (int) Math.signum(scrollY) * VAR_ROW_H;
			this.rebuildVarWidgets();
			return true;
		}
		if (this.inCanvas(mx, my)) {
			// Commits first, because the editor box's screen position would no longer match after
			// the zoom.
			this.commitLiteral();
			float wx = this.toWorldX(mx), wy = this.toWorldY(my);
			// 15% per notch, clamped to 0.3–2.5. Zoom 1 with one notch up becomes 1.15.
			this.zoom = Mth.clamp(this.zoom * (float) Math.pow(1.15, scrollY), 0.3f, 2.5f);
			// Zoom about the cursor so the world point under it stays put.
			this.camX = wx - (float) ((mx - this.canvasLeft()) / this.zoom);
			this.camY = wy - (float) ((my - this.canvasTop()) / this.zoom);
			return true;
		}
		return super.mouseScrolled(mx, my, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		// Keys go first to the open menu, then to the inline editor, then to the screen shortcuts.
		if (this.menuOpen) {
			if (key == GLFW.GLFW_KEY_ESCAPE) {
				this.closeMenu();
				return true;
			}
			if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
				// Enter picks the first selectable entry, which is the top search match.
				this.menuEntries.stream().filter(e -> !e.header()).findFirst().ifPresent(this::pickMenuEntry);
				return true;
			}
			return this.menuSearch.keyPressed(key, scan, mods);
		}
		if (this.literalNode != null) {
			if (key == GLFW.GLFW_KEY_ESCAPE) {
				this.cancelLiteral();
				return true;
			}
			// Tab also commits, like Enter.
			if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_TAB) {
				this.commitLiteral();
				return true;
			}
			return this.literalBox.keyPressed(key, scan, mods);
		}
		// While a panel EditBox has focus, the editing shortcuts are disabled so Delete and
		// Backspace edit text. Ctrl+S still saves.
		boolean typing = this.getFocused() instanceof EditBox;
		if (hasControlDown() && key == GLFW.GLFW_KEY_S) {
			this.save();
			return true;
		}
		if (!typing) {
			if (key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) {
				this.deleteSelection();
				return true;
			}
			if (hasControlDown() && key == GLFW.GLFW_KEY_Z) {
				// Ctrl+Z undoes and Ctrl+Shift+Z redoes.
				this.undoStep(!hasShiftDown());
				return true;
			}
			if (hasControlDown() && key == GLFW.GLFW_KEY_Y) {
				this.undoStep(false);
				return true;
			}
			if (hasControlDown() && key == GLFW.GLFW_KEY_D) {
				this.duplicateSelection();
				return true;
			}
			if (hasControlDown() && key == GLFW.GLFW_KEY_A) {
				// Adds every node to the selection.
				this.graph.nodes.forEach(n -> this.selection.add(n.id));
				return true;
			}
		}
		// Escape while typing in a panel box only drops its focus and does not close the screen.
		if (typing && key == GLFW.GLFW_KEY_ESCAPE) {
			this.setFocused(null);
			return true;
		}
		// Everything else gets default Screen handling, which also routes Escape to onClose.
		return super.keyPressed(key, scan, mods);
	}

	@Override
	public boolean charTyped(char c, int mods) {
		if (this.menuOpen) {
			// Typed characters follow the same priority as keys: menu search, then the inline
			// editor.
			return this.menuSearch.charTyped(c, mods);
		}
		if (this.literalNode != null) {
			return this.literalBox.charTyped(c, mods);
		}
		return super.charTyped(c, mods);
	}

	// --- Save / exit ----------------------------------------------------------------------

	private void save() {
		// Commits a pending inline edit so it is included in what is sent.
		this.commitLiteral();
		// Encodes the graph to NBT and sends it with the block position.
		PacketDistributor.sendToServer(new PlcSetNodeGraphPayload(this.pos, NodeGraphNbt.save(this.graph)));
		this.changedSinceSave = false;
		// Leaves the editor through ClientGuiHandler.backToPlc for the same block.
		ClientGuiHandler.backToPlc(this.pos);
	}

	@Override
	public void onClose() {
		// With unsaved changes, the first close only arms the confirmation and shows a warning. A
		// second close leaves. Any new edit disarms it, because snapshot clears confirmDiscard.
		if (this.changedSinceSave && !this.confirmDiscard) {
			this.confirmDiscard = true;
			this.setStatus(Component.translatable("screen.create_plc.nodes.confirm_discard").getString(), 0xFFE6B450);
			return;
		}
		ClientGuiHandler.backToPlc(this.pos);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game from pausing while the editor is open.
		return false;
	}
}
