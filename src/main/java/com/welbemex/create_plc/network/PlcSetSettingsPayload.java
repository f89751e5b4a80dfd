/*
 * Carries the running flag, tick throttle override and node-mode flag for the PLC at a position;
 * the server applies all three at once.
 */
package com.welbemex.create_plc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: change running / throttle / mode settings. */
public record PlcSetSettingsPayload(BlockPos pos, boolean running, int tickThrottleOverride, boolean nodeMode)
        implements CustomPacketPayload {
    public static final Type<PlcSetSettingsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_plc", "plc_set_settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlcSetSettingsPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PlcSetSettingsPayload::pos,
            ByteBufCodecs.BOOL, PlcSetSettingsPayload::running,
            ByteBufCodecs.VAR_INT, PlcSetSettingsPayload::tickThrottleOverride,
            ByteBufCodecs.BOOL, PlcSetSettingsPayload::nodeMode,
            PlcSetSettingsPayload::new);

    @Override
    public Type<PlcSetSettingsPayload> type() {
        return TYPE;
    }
}
