/*
 * Converts a NodeGraph to and from an NBT compound holding NextId plus Nodes, Wires and Variables
 * lists. save writes every node, wire and variable as it stands, while load rebuilds the three
 * lists, repairs missing choice fields and renamed ports, and raises nextId above every loaded id.
 * Wires are checked only after nodes and variables are in place, since port types depend on both.
 */
package com.welbemex.create_plc.node.nbt;

import com.welbemex.create_plc.node.NodeCatalog;
import com.welbemex.create_plc.node.NodeGraph;
import com.welbemex.create_plc.node.NodeType;
import com.welbemex.create_plc.node.PortType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * NBT for a {@link NodeGraph}. Loading caps node and variable counts, renames
 * the old {@code Scans} output port, and prunes wires against the catalog.
 */
public final class NodeGraphNbt {

    private static final String OLD_SCANS_PORT = "Scans";

    private NodeGraphNbt() {}

    public static CompoundTag save(NodeGraph g) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("NextId", g.nextId);

        ListTag nodes = new ListTag();
        for (NodeGraph.Node n : g.nodes) {
            CompoundTag t = new CompoundTag();
            t.putInt("Id", n.id);
            t.putString("Type", n.type);
            t.putFloat("X", n.x);
            t.putFloat("Y", n.y);
            // The field is left out when empty; load reads the absent key back as an empty string
            // through getString.
            if (!n.field.isEmpty()) t.putString("Field", n.field);
            CompoundTag lits = new CompoundTag();
            // Each literal becomes a string entry keyed by its port name inside the Values
            // compound.
            n.literals.forEach(lits::putString);
            t.put("Values", lits);
            nodes.add(t);
        }
        tag.put("Nodes", nodes);

        ListTag wires = new ListTag();
        for (NodeGraph.Wire w : g.wires) {
            CompoundTag t = new CompoundTag();
            t.putInt("From", w.fromNode());
            t.putString("FromPort", w.fromPort());
            t.putInt("To", w.toNode());
            t.putString("ToPort", w.toPort());
            wires.add(t);
        }
        tag.put("Wires", wires);

        ListTag vars = new ListTag();
        for (NodeGraph.Variable v : g.variables) {
            CompoundTag t = new CompoundTag();
            t.putInt("Id", v.id);
            t.putString("Name", v.name);
            t.putString("Type", v.type.name());
            t.putString("Init", v.init);
            vars.add(t);
        }
        tag.put("Variables", vars);
        return tag;
    }

    public static NodeGraph load(CompoundTag tag) {
        NodeGraph g = new NodeGraph();
        ListTag nodes = tag.getList("Nodes", Tag.TAG_COMPOUND);
        int maxId = 0;
        // Entries past MAX_NODES are ignored, so a list of 6000 nodes loads only the first 5000.
        for (int i = 0; i < nodes.size() && i < NodeGraph.MAX_NODES; i++) {
            CompoundTag t = nodes.getCompound(i);
            NodeGraph.Node n = new NodeGraph.Node(t.getInt("Id"), t.getString("Type"),
                    t.getFloat("X"), t.getFloat("Y"));
            n.field = t.getString("Field");
            NodeType type = n.nodeType();
            // A CHOICE node saved without a field gets the first choice, the same value addNode
            // assigns to a new node.
            if (n.field.isEmpty() && type != null && type.field() == NodeType.Field.CHOICE) {
                n.field = type.choices().get(0);
            }
            CompoundTag lits = t.getCompound("Values");
            for (String k : lits.getAllKeys()) n.literals.put(k, lits.getString(k));
            g.nodes.add(n);
            // Tracks the highest node id so nextId can be pushed past it.
            maxId = Math.max(maxId, n.id);
        }

        ListTag wires = tag.getList("Wires", Tag.TAG_COMPOUND);
        // Wires are not capped or checked here; the final prune removes those pointing at nodes
        // dropped by the cap.
        for (int i = 0; i < wires.size(); i++) {
            CompoundTag t = wires.getCompound(i);
            String fromPort = t.getString("FromPort");
            // An output port saved under the old name Scans is rewritten to
            // NodeCatalog.PLC_TICKS_PORT before the wire is stored.
            g.wires.add(new NodeGraph.Wire(t.getInt("From"),
                    fromPort.equals(OLD_SCANS_PORT) ? NodeCatalog.PLC_TICKS_PORT : fromPort,
                    t.getInt("To"), t.getString("ToPort")));
        }

        ListTag vars = tag.getList("Variables", Tag.TAG_COMPOUND);
        for (int i = 0; i < vars.size() && i < NodeGraph.MAX_VARIABLES; i++) {
            CompoundTag t = vars.getCompound(i);
            // An unknown or missing type name falls back to NUMBER.
            g.variables.add(new NodeGraph.Variable(t.getInt("Id"), t.getString("Name"),
                    PortType.byName(t.getString("Type"), PortType.NUMBER), t.getString("Init")));
            maxId = Math.max(maxId, t.getInt("Id"));
        }

        // Taking the larger value keeps a stale NextId from reissuing an id: NextId 3 with a
        // variable id 7 gives 8.
        g.nextId = Math.max(tag.getInt("NextId"), maxId + 1);
        // Runs last because portType reads bound variables for VARIABLE ports; pruning before they
        // load would treat each such port as NUMBER.
        g.pruneWires(); // drops wires to missing nodes or ports and mismatched types
        return g;
    }
}
