package com.welbemex.create_plc.client;

import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.node.NodeGraph;
import com.welbemex.create_plc.node.nbt.NodeGraphNbt;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import start.Start;

import java.nio.file.Path;
import java.util.List;

import static com.welbemex.create_plc.client.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 13: the node editor adds and wires a node, undoes and redoes, saves, and the PLC runs the graph. */
class NodeEditorScreenTest {

    @Test
    void addWireUndoSaveRuns(@TempDir Path dir) {
        Start w = Start.boot(dir);
        PlcBlockEntity plc = openPlc(w);
        click("screen.create_plc.plc.status_button");
        click("screen.create_plc.plc.mode_lua");
        click("gui.done");
        click("screen.create_plc.plc.edit_program");
        assertInstanceOf(NodeEditorScreen.class, MC.screen);
        var frame = MC.render();
        assertNotNull(frame.find("Program st"), "the starter graph");
        // Node titles sit at (4, 2) in the node, row-0 port labels at y 14, ports at y 18.
        var scan = exact(frame, "Every PLC Tick");
        var then = frame.drawnText.stream().filter(t -> t.text().equals("Then") && t.y() == scan.y() + 12
                && t.x() > scan.x()).findFirst().orElseThrow();
        int x = scan.x() + 146, y = scan.y() - 10;     // empty canvas right of it: the new node's corner

        MC.click(x, y, 1);                              // right click: the add menu
        MC.type("print\n");
        String problem = tr("screen.create_plc.nodes.issues", 1, "").substring(0, 10);
        assertNotNull(MC.render().find(problem), "the new Print is not wired yet");
        MC.drag(then.x() + 32, scan.y() + 16, x, y + 18, 0, 4);   // Then -> the new node's In
        String ok = tr("screen.create_plc.nodes.no_issues");
        assertNotNull(MC.render().find(ok));
        MC.keyPressed(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertNotNull(MC.render().find(problem), "undo took the wire away");
        MC.keyPressed(GLFW.GLFW_KEY_Y, GLFW.GLFW_MOD_CONTROL);
        assertNotNull(MC.render().find(ok));

        click("screen.create_plc.plc.save");
        assertInstanceOf(PlcScreen.class, MC.screen);
        NodeGraph saved = NodeGraphNbt.load(plc.getNodeGraph());
        assertEquals(List.of(4, 2), List.of(saved.nodes.size(), saved.wires.size()));
        Play.ticks(w, 50);
        assertTrue(plc.getOutputText().startsWith("Program started\nHello"), plc.getOutputText());
    }
}
