/*
 * Runs programs on a fresh PLC and reads its output between tick batches to pin down the stepping
 * rate. The rates checked are the default throttle of 5 ticks per statement, a per-PLC override of
 * 1, a configured throttle of 2, and sleep as a wait in ticks; errors are checked both at run time
 * and at load time. In the first test the output and error are read from the client's copy, so
 * they must be synced, and the block renderer is called directly to see the stopped state drawn on
 * the face.
 */
package com.welbemex.create_plc.block.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbemex.create_plc.Config;
import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.Play;
import com.welbemex.create_plc.network.PlcSetProgramPayload;
import com.welbemex.create_plc.network.PlcSetSettingsPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Job 4: a saved program runs one statement per throttle interval; output and errors reach the client and the face. */
class PlcProgramTest {

    /**
     * Places the PLC and sends the program without any settings, so the tests that use it rely on
     * a new PLC running its saved program on its own.
     */
    static BlockPos plcWithProgram(Start w, String program) {
        BlockPos pos = Play.placeOnStone(w, CreatePlcMod.PLC_BLOCK_ITEM.get(), new BlockPos(0, 64, 0));
        PacketDistributor.sendToServer(new PlcSetProgramPayload(pos, program));
        return pos;
    }

    @Test
    void programStepsEveryThrottleIntervalAndStopsOnError(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos pos = plcWithProgram(w, "print('a')\nprint('b')\nlocal x = nil + 1\nprint('c')");
        PlcBlockEntity client = (PlcBlockEntity) w.clientLevel().getBlockEntity(pos);
        // At the default throttle of 5, the first statement runs on the fifth tick: nothing is
        // printed after 4 ticks and "a" after 5.
        Play.ticks(w, 4);
        assertEquals("", client.getOutputText());
        Play.ticks(w, 1);
        assertEquals("a", client.getOutputText());
        Play.ticks(w, 10);
        assertEquals("a\nb", client.getOutputText());
        assertTrue(client.getLuaError().startsWith("line 3:"), client.getLuaError());

        Font font = Minecraft.getInstance().font;
        // This font records drawn text in drawnInBatch; clearing it first keeps earlier frames out
        // of the check.
        font.drawnInBatch.clear();
        // The renderer is called with a buffer source that returns null and with zero partial
        // tick, light and overlay; only the text it asks the font to draw is checked.
        BlockEntityRenderers.create(ModBlockEntities.PLC.get()).render(client, 0, new PoseStack(), type -> null, 0, 0);
        assertTrue(font.drawnInBatch.stream().anyMatch(t -> t.text().equals("STOPPED:")));
    }

    @Test
    void perPlcThrottleOverridesTheConfigAndSleepWaits(@TempDir Path dir) {
        Start w = Play.boot(dir);
        BlockPos pos = plcWithProgram(w, "print('a')\nsleep(3)\nprint('b')");
        PacketDistributor.sendToServer(new PlcSetSettingsPayload(pos, true, 1, false));
        PlcBlockEntity plc = (PlcBlockEntity) w.serverLevel().getBlockEntity(pos);
        // With the override of 1, the first tick prints "a" and sleep(3) then holds back the next
        // print: output is still "a" after tick 4 and "a\nb" by tick 6.
        Play.ticks(w, 1);
        assertEquals("a", plc.getOutputText());
        Play.ticks(w, 3);
        assertEquals("a", plc.getOutputText());
        Play.ticks(w, 2);
        assertEquals("a\nb", plc.getOutputText());
    }

    /** Job 16: the configured throttle sets the step rate of PLCs without an override. */
    @Test
    void configuredThrottleSetsTheStepRate(@TempDir Path dir) {
        Start w = Play.boot(dir);
        // TICK_THROTTLE is shared static config, so the finally block puts it back to 5 to keep
        // other tests on the default.
        Config.TICK_THROTTLE.set(2);
        try {
            PlcBlockEntity plc = (PlcBlockEntity) w.serverLevel().getBlockEntity(plcWithProgram(w, "print('a')\nprint('b')"));
            Play.ticks(w, 2);
            assertEquals("a", plc.getOutputText());
            Play.ticks(w, 2);
            assertEquals("a\nb", plc.getOutputText());
        } finally {
            Config.TICK_THROTTLE.set(5);
        }
    }

    @Test
    void syntaxErrorStopsBeforeAnyStep(@TempDir Path dir) {
        Start w = Play.boot(dir);
        // The unterminated if makes the program fail to load, so even the valid first line never
        // prints.
        BlockPos pos = plcWithProgram(w, "print('a')\nif x then\n");
        Play.ticks(w, 10);
        PlcBlockEntity plc = (PlcBlockEntity) w.serverLevel().getBlockEntity(pos);
        assertEquals("", plc.getOutputText());
        assertNotNull(plc.getLuaError());
    }
}
