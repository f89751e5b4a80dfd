/*
 * Compiles small Lua sources with LuaVM.compile and a LuaHost that overrides nothing, then calls
 * step until the VM finishes and checks its output log, finish flag and error text. run drives the
 * programs that must end cleanly, while the first test steps by hand to watch sleep delay output
 * and a runtime error end the program.
 */
package com.welbemex.create_plc.lua;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 4: a Lua program stepped by the VM, and the language rules programs rest on. */
class LuaVMTest {

    /** Steps the program until it ends (or the step budget runs out) and gives its output. */
    static List<String> run(String source) {
        LuaVM vm = LuaVM.compile(source, new LuaHost() {});
        // The loop stops as soon as the VM finishes, so short programs use only the steps they
        // need; one still running at 10,000 fails the assert below.
        for (int i = 0; i < 10_000 && !vm.isFinished(); i++) vm.step();
        assertTrue(vm.isFinished(), "program did not end");
        // The error text is the failure message, so a Lua runtime error shows in the report.
        assertNull(vm.getError(), vm.getError());
        return vm.getOutputLog();
    }

    @Test
    void programPrintsSleepsAndStopsOnRuntimeError() {
        LuaVM vm = LuaVM.compile("print('a')\nsleep(3)\nprint('b')\nlocal x = nil + 1\nprint('c')", new LuaHost() {});
        int steps = 0;
        // Steps are counted until 'b' is printed; print('a'), a three-step sleep and print('b')
        // lie before it, so at least four steps are expected.
        while (!vm.getOutputLog().contains("b")) {
            vm.step();
            steps++;
        }
        assertEquals(List.of("a", "b"), vm.getOutputLog());
        assertTrue(steps >= 4, "sleep(3) should wait, took " + steps + " steps");
        for (int i = 0; i < 5; i++) vm.step();
        assertTrue(vm.isFinished());
        assertTrue(vm.getError().startsWith("line 4:"), vm.getError());
        assertFalse(vm.getOutputLog().contains("c"));
    }

    @Test
    void syntaxErrorNamesItsLine() {
        // The if block has no end, so compile itself throws instead of giving a VM.
        LuaSyntaxException e = assertThrows(LuaSyntaxException.class,
                () -> LuaVM.compile("print(1)\nif x then\nprint(2)\n", new LuaHost() {}));
        assertTrue(e.getMessage().contains("line"), e.getMessage());
    }

    @Test
    void localsShadowAndClosuresShareTheirScope() {
        // Trace: the do-block local x is nil, global x stays 1, the shared n goes 1 to 2 to 3
        // across the two c() calls, and setG writes a global.
        assertEquals(List.of("nil", "1", "2", "3", "g"), run("""
                x = 1
                do local x
                  print(tostring(x))
                end
                print(x)
                local function counter()
                  local n = 1
                  return function() n = n + 1 return n end
                end
                local c = counter()
                print(c())
                print(c())
                function setG() g = 'g' end
                setG()
                print(g)
                """));
    }

    @Test
    void breakLeavesOnlyTheInnermostLoopAndReturnEndsTheFunction() {
        // Each inner break stops at j = 1, giving 1-1 and 2-1; find returns 3 only for 6, so the
        // while loop ends at i = 6.
        assertEquals(List.of("1-1", "2-1", "found 6"), run("""
                for i = 1, 2 do
                  for j = 1, 5 do
                    print(i .. '-' .. j)
                    break
                  end
                end
                local function find(t, v)
                  for k, x in ipairs(t) do
                    if x == v then return k end
                  end
                  return nil
                end
                local i = 0
                while true do
                  i = i + 1
                  if find({4, 5, 6, 7, 8, 9}, i) == 3 then break end
                end
                print('found ' .. i)
                """));
    }
}
