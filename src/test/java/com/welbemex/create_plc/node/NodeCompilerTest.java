package com.welbemex.create_plc.node;

import com.welbemex.create_plc.lua.LuaHost;
import com.welbemex.create_plc.lua.LuaVM;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 13's compile step: a node graph compiles to Lua that the VM runs. */
class NodeCompilerTest {

    static LuaVM runSteps(NodeGraph g, int steps) {
        NodeCompiler.Result r = NodeCompiler.compile(g);
        // Passing r.lua() as the message shows the generated source whenever issues are reported.
        assertEquals(List.of(), r.issues(), r.lua());
        LuaVM vm = LuaVM.compile(r.lua(), new LuaHost() {});
        // A program still running after the given steps is not a failure; only the output so far
        // and the error are checked.
        for (int i = 0; i < steps && !vm.isFinished(); i++) vm.step();
        assertNull(vm.getError(), r.lua());
        return vm;
    }

    @Test
    void starterGraphPrintsItsMessage() {
        assertEquals(List.of("Program started"), runSteps(NodeGraph.starter(), 50).getOutputLog());
    }

    @Test
    void variableThroughMathNodeReachesPrint() {
        NodeGraph g = new NodeGraph();
        NodeGraph.Variable v = g.addVariable("count", PortType.NUMBER);
        v.init = "4";
        NodeGraph.Node start = g.addNode("on_start", 0, 0);
        NodeGraph.Node get = g.addNode("get_var", 0, 50);
        // get_var selects its variable by that variable's id, stored as text in field.
        get.field = Integer.toString(v.id);
        NodeGraph.Node add = g.addNode("add", 60, 50);
        add.literals.put("B", "3");
        NodeGraph.Node print = g.addNode("print", 120, 0);
        assertTrue(g.connect(start.id, "Then", print.id, "In"));
        assertTrue(g.connect(get.id, "Value", add.id, "A"));
        assertTrue(g.connect(add.id, "Result", print.id, "Text"));
        // Worked value: the variable starts at 4 and add's B literal is 3, so print shows 7.
        assertEquals(List.of("7"), runSteps(g, 50).getOutputLog());
    }

    @Test
    void latchSetBySourceAddedAfterItUpdatesOutsideTheResetBranch() {
        NodeGraph g = new NodeGraph();
        NodeGraph.Variable in = g.addVariable("in", PortType.BOOL);
        in.init = "true";
        NodeGraph.Node scan = g.addNode("every_scan", 0, 0);
        NodeGraph.Node print = g.addNode("print", 120, 0);
        // Latch and print are added before the rising_edge and get_var that feed them, so
        // evaluation order must follow connections, not add order; with in true, the first printed
        // Q must be true.
        NodeGraph.Node latch = g.addNode("sr_latch", 60, 50);
        NodeGraph.Node edge = g.addNode("rising_edge", 0, 50);
        NodeGraph.Node get = g.addNode("get_var", 0, 100);
        get.field = Integer.toString(in.id);
        assertTrue(g.connect(scan.id, "Then", print.id, "In"));
        assertTrue(g.connect(latch.id, "Q", print.id, "Text"));
        assertTrue(g.connect(edge.id, "Pulse", latch.id, "Set"));
        assertTrue(g.connect(get.id, "Value", edge.id, "In"));
        assertEquals("true", runSteps(g, 20).getOutputLog().get(0));
    }

    @Test
    void countDownPresetSourceAddedAfterItUpdatesOutsideTheLoadBranch() {
        NodeGraph g = new NodeGraph();
        NodeGraph.Node scan = g.addNode("every_scan", 0, 0);
        NodeGraph.Node print = g.addNode("print", 120, 0);
        // counter_down is added before counter_up, which feeds its Preset; with Up held true, the
        // first line printed is the count 1.
        NodeGraph.Node down = g.addNode("counter_down", 60, 50);
        NodeGraph.Node up = g.addNode("counter_up", 0, 50);
        up.literals.put("Up", "true");
        assertTrue(g.connect(scan.id, "Then", print.id, "In"));
        assertTrue(g.connect(up.id, "Count", print.id, "Text"));
        assertTrue(g.connect(up.id, "Count", down.id, "Preset"));
        assertEquals("1", runSteps(g, 20).getOutputLog().get(0));
    }
}
