/*
 * Drives the Lua editor through the client screens. Text typed there is saved to the PLC, runs,
 * and is shown again when the editor reopens, and a detour into the help screen keeps text that
 * has not been saved yet.
 */
package com.welbemex.create_plc.client;

import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static com.welbemex.create_plc.client.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 3 and issue 10: the Lua editor opens with the program, completes on Tab and saves to the PLC. */
class PlcEditScreenTest {

    @Test
    void typedProgramIsCompletedSavedRunAndShownAgain(@TempDir Path dir) {
        Start w = Start.boot(dir);
        PlcBlockEntity plc = openPlc(w);
        click("screen.create_plc.plc.edit_program");
        assertInstanceOf(PlcEditScreen.class, MC.screen);
        // Tab completes "pr" to print() with the caret between the parentheses, so the quoted text
        // lands inside them.
        MC.type("pr\t\"hi\"");   // Tab turns "pr" into print() with the caret inside
        click("screen.create_plc.plc.save");
        assertEquals("print(\"hi\")", plc.getLuaProgram());
        assertInstanceOf(PlcScreen.class, MC.screen);
        // Ten ticks cover the first statement at the default throttle of 5.
        Play.ticks(w, 10);
        assertEquals("hi", plc.getOutputText());

        click("screen.create_plc.plc.edit_program");
        var frame = MC.render();
        assertNotNull(exact(frame, "print(\"hi\")"), "the saved program is shown");
        // The line number 1 in the gutter is drawn as its own text.
        assertNotNull(exact(frame, "1"), "with line numbers");
    }

    @Test
    void textTypedBeforeHelpSurvivesBackAndIsSaved(@TempDir Path dir) {
        Start w = Start.boot(dir);
        PlcBlockEntity plc = openPlc(w);
        click("screen.create_plc.plc.edit_program");
        MC.type("x = 1");
        click("screen.create_plc.plc.help_button");
        assertInstanceOf(PlcHelpScreen.class, MC.screen);
        // Back returns to the editor, whose unsaved text must still read "x = 1".
        click("gui.back");
        assertNotNull(exact(MC.render(), "x = 1"));
        click("screen.create_plc.plc.save");
        assertEquals("x = 1", plc.getLuaProgram());
    }
}
