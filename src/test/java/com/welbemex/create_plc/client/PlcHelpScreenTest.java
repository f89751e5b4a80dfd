/*
 * Opens the manual from the Lua editor and checks its scroll position by where headings are drawn.
 * A contents link brings section 3 to the top, one wheel notch moves it 20 pixels, the contents
 * button returns to the start, and Back restores the same editor instance.
 */
package com.welbemex.create_plc.client;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static com.welbemex.create_plc.client.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 14: "?" opens the manual; its contents jump to a section, the wheel scrolls, Back returns. */
class PlcHelpScreenTest {

    @Test
    void contentsJumpScrollAndBack(@TempDir Path dir) {
        openPlc(Start.boot(dir));
        click("screen.create_plc.plc.edit_program");
        var editor = MC.screen;
        click("screen.create_plc.plc.help_button");
        assertInstanceOf(PlcHelpScreen.class, MC.screen);
        // top is the y of the CONTENTS heading at the start, the reference for every later
        // position.
        int top = exact(MC.render(), "CONTENTS").y();
        var link = exact(MC.render(), "   3. CONTROL FLOW");
        // exact matches the whole text, so the indented contents entry does not count as the
        // heading.
        assertNull(exact(MC.render(), "CONTROL FLOW"), "section 3 starts below the view");

        MC.click(link.x() + 30, link.y() + 4);
        assertEquals(top, exact(MC.render(), "CONTROL FLOW").y(), "its heading is where CONTENTS was");
        // One notch down (-1) moves the text up by 20 pixels.
        MC.mouseScrolled(200, 120, -1);
        assertEquals(top - 20, exact(MC.render(), "CONTROL FLOW").y());
        click("screen.create_plc.plc.help_contents");
        assertEquals(top, exact(MC.render(), "CONTENTS").y());

        click("gui.back");
        assertSame(editor, MC.screen);
    }
}
