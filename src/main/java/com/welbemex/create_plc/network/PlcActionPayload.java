package com.welbemex.create_plc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client to server: parameterless actions on a PLC.
 * The USB save/load acts on the {@link com.welbemex.create_plc.item.UsbStickItem} in the PLC's USB slot.
 */
public record PlcActionPayload(BlockPos pos, Action action) implements CustomPacketPayload {
    /**
     * Actions go over the wire by ordinal. Reordering or inserting constants changes what older
     * clients' ids mean.
     */
    public enum Action {
        /** Open the editor screen (sends the current program/graph back). */
        EDIT,
        /** Copy the USB stick in the PLC's USB slot onto the PLC. */
        USB_LOAD,
        /** Copy the PLC onto the USB stick in the PLC's USB slot. */
        USB_SAVE,
        /** Reopen the PLC menu. */
        REOPEN
    }

    public static final Type<PlcActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_plc", "plc_action"));

    /**
     * Math.floorMod wraps any received id into range, so a bad id selects an action instead of
     * throwing. With 4 actions, -1 gives REOPEN and 5 gives USB_LOAD.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlcActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PlcActionPayload::pos,
            ByteBufCodecs.idMapper(id -> Action.values()[Math.floorMod(id, Action.values().length)], Enum::ordinal), PlcActionPayload::action,
            PlcActionPayload::new);

    @Override
    public Type<PlcActionPayload> type() {
        return TYPE;
    }
}
