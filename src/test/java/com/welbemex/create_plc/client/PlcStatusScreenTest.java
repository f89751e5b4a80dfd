/*
 * Sets the Status screen's toggles and throttle field, then checks the PLC's state after each
 * save. The PLC is first expected to be stopped, in node mode, with a throttle of 2, and then to
 * have no override once the field is emptied.
 */
package com.welbemex.create_plc.client;

import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import start.Start;

import java.nio.file.Path;

import static com.welbemex.create_plc.client.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 5: the Status screen stops the PLC, switches it to nodes and sets or clears its throttle. */
class PlcStatusScreenTest {

    @Test
    void togglesAndThrottleChangeThePlc(@TempDir Path dir) {
        Start w = Start.boot(dir);
        PlcBlockEntity plc = openPlc(w);
        click("screen.create_plc.plc.status_button");
        assertInstanceOf(PlcStatusScreen.class, MC.screen);
        click("screen.create_plc.plc.status_running");
        // The mode button is labelled with the current Lua mode; clicking it switches the PLC to
        // nodes.
        click("screen.create_plc.plc.mode_lua");
        click("screen.create_plc.plc.tick_throttle_override");
        MC.type("2");
        click("screen.create_plc.plc.tick_throttle_save");
        assertFalse(plc.isRunning());
        assertTrue(plc.isNodeMode());
        assertEquals(2, plc.getTickThrottleOverride());
        // The running button's label now reads stopped.
        assertNotNull(MC.findWidget(tr("screen.create_plc.plc.status_stopped")));

        click("screen.create_plc.plc.tick_throttle_override");
        // Backspace deletes the typed "2", and an empty field saves as -1, meaning no override.
        MC.keyPressed(GLFW.GLFW_KEY_BACKSPACE);
        click("screen.create_plc.plc.tick_throttle_save");
        assertEquals(-1, plc.getTickThrottleOverride());
        click("gui.done");
        assertInstanceOf(PlcScreen.class, MC.screen);
    }
}
