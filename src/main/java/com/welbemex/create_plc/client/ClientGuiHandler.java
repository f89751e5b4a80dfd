package com.welbemex.create_plc.client;

import com.welbemex.create_plc.network.PlcActionPayload;
import com.welbemex.create_plc.network.PlcOpenEditorPayload;
import com.welbemex.create_plc.node.NodeGraph;
import com.welbemex.create_plc.node.nbt.NodeGraphNbt;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side screen openers.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientGuiHandler {

    /**
     * This class only holds static openers.
     */
    private ClientGuiHandler() {}

    /**
     * Opens the right editor for an open-request: node editor for a node
     * PLC (loading the sent graph, or a starter graph if none), Lua editor otherwise.
     */
    public static void openEditor(PlcOpenEditorPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (payload.nodeMode()) {
            // An empty graph tag means nothing has been saved yet, so a starter graph is opened
            // instead of loading.
            NodeGraph graph = payload.graph().isEmpty()
                    ? NodeGraph.starter()
                    : NodeGraphNbt.load(payload.graph());
            mc.setScreen(new NodeEditorScreen(payload.pos(), graph));
        } else {
            mc.setScreen(new PlcEditScreen(payload.pos(), payload.luaProgram()));
        }
    }

    /** Closes the current screen and asks the server to reopen the PLC GUI. */
    public static void backToPlc(BlockPos pos) {
        // The screen is closed locally before the request is sent. The PLC GUI then only comes
        // back when the server reopens it.
        Minecraft.getInstance().setScreen(null);
        PacketDistributor.sendToServer(
            new PlcActionPayload(pos, PlcActionPayload.Action.REOPEN));
    }

    /** Opens the transceiver's screen for the given block. */
    public static void openTransceiverScreen(Component title, BlockPos pos,
                                             boolean linked, int channel, BlockPos linkedPlc) {
        // The linked flag, channel and linked PLC position are passed to the screen unchanged.
        Minecraft.getInstance().setScreen(new PlcTransceiverScreen(title, pos, linked, channel, linkedPlc));
    }

    /** Opens the indicator light's screen. */
    public static void openIndicatorScreen(BlockPos pos, boolean linked, int channel,
                                           BlockPos linkedPlc) {
        Minecraft.getInstance().setScreen(new IndicatorLightScreen(pos, linked, channel, linkedPlc));
    }
}
