/*
 * Registers the PLC payloads and moves each incoming request onto the main game thread. Every
 * server-bound handler goes through withPlc, which runs its action only for a server player within
 * 8 blocks of a position that still holds a PlcBlockEntity. Action packets then open the editor,
 * move data between the USB stick and the PLC, or reopen the menu.
 */
package com.welbemex.create_plc.network;

import com.welbemex.create_plc.block.PlcBlock;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.client.ClientGuiHandler;
import com.welbemex.create_plc.item.UsbStickItem;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * All PLC packet handlers. Interaction packets are rejected unless the player is within
 * 8 blocks of the PLC.
 */
public final class ModNetworking {
    /** Maximum distance (squared) a player may be from a PLC to interact with it via packets. */
    private static final double MAX_INTERACTION_DISTANCE_SQR = 8.0 * 8.0;

    private ModNetworking() {
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        // The registrar version "2" is compared with the other side's during connection, so change
        // it whenever any codec here changes format.
        final PayloadRegistrar registrar = event.registrar("2");

        registrar.playToServer(PlcSetProgramPayload.TYPE, PlcSetProgramPayload.STREAM_CODEC,
                (payload, context) -> withPlc(context, payload.pos(),
                        (player, plc) -> plc.setLuaProgram(payload.program())));

        registrar.playToServer(PlcSetNodeGraphPayload.TYPE, PlcSetNodeGraphPayload.STREAM_CODEC,
                (payload, context) -> withPlc(context, payload.pos(),
                        (player, plc) -> plc.setNodeGraph(payload.graph())));

        // All three settings come from one packet, so the client must send the current values of
        // any settings it does not mean to change.
        registrar.playToServer(PlcSetSettingsPayload.TYPE, PlcSetSettingsPayload.STREAM_CODEC,
                (payload, context) -> withPlc(context, payload.pos(), (player, plc) -> {
                    plc.setRunning(payload.running());
                    plc.setTickThrottleOverride(payload.tickThrottleOverride());
                    plc.setNodeMode(payload.nodeMode());
                }));

        registrar.playToServer(PlcActionPayload.TYPE, PlcActionPayload.STREAM_CODEC,
                (payload, context) -> withPlc(context, payload.pos(),
                        (player, plc) -> handleAction(player, plc, payload.action())));

        registrar.playToClient(PlcOpenEditorPayload.TYPE, PlcOpenEditorPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientGuiHandler.openEditor(payload)));
    }

    /** Resolves the PLC at [pos] and runs [action] if the sender is a server player in range. */
    private static void withPlc(final IPayloadContext context, final BlockPos pos,
            final BiConsumer<ServerPlayer, PlcBlockEntity> action) {
        // Payload handlers run off the main thread, so the world lookup and the action are queued
        // onto it.
        context.enqueueWork(() -> {
            final Player player = context.player();
            // Requests from a non-server player, from too far away, or for a position that holds
            // no PLC are dropped with no reply.
            if (player instanceof ServerPlayer serverPlayer && isInRange(player, pos)
                    && player.level().getBlockEntity(pos) instanceof PlcBlockEntity plc) {
                action.accept(serverPlayer, plc);
            }
        });
    }

    private static void handleAction(final ServerPlayer player, final PlcBlockEntity plc,
            final PlcActionPayload.Action action) {
        switch (action) {
            case EDIT -> {
                final CompoundTag graph = plc.getNodeGraph();
                // In node mode the Lua text is sent empty. Otherwise the graph is an empty tag,
                // which also stands in for a null graph so the codec always has a tag to write.
                PacketDistributor.sendToPlayer(player, new PlcOpenEditorPayload(plc.getBlockPos(),
                        plc.isNodeMode(), plc.isNodeMode() ? "" : plc.getLuaProgram(),
                        plc.isNodeMode() && graph != null ? graph : new CompoundTag()));
            }
            // An empty slot yields a fixed message. Otherwise the UsbStickItem call supplies the
            // message and the slot is marked changed so the stick's state is saved. Either message
            // goes to the action bar.
            case USB_LOAD, USB_SAVE -> {
                final ItemStack stick = plc.getUsbSlot().getItem(0);
                final Component message;
                if (stick.isEmpty()) {
                    message = Component.translatable("message.create_plc.usb_slot_empty");
                } else {
                    message = action == PlcActionPayload.Action.USB_LOAD
                            ? UsbStickItem.loadOntoPlc(player.server, stick, plc)
                            : UsbStickItem.copyFromPlc(player.server, stick, plc);
                    plc.getUsbSlot().setChanged();
                }
                player.displayClientMessage(message, true);
            }
            case REOPEN -> PlcBlock.openMenu(player, plc);
        }
    }

    private static boolean isInRange(final Player player, final BlockPos pos) {
        // Distance is taken to the block's centre; a player exactly 8 blocks from it gives 8*8 =
        // 64 and is still accepted.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= MAX_INTERACTION_DISTANCE_SQR;
    }
}
