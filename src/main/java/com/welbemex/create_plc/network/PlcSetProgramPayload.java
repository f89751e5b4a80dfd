/*
 * Carries new Lua source for the PLC at a position from client to server, where it replaces the
 * stored program through setLuaProgram.
 */
package com.welbemex.create_plc.network;

import com.welbemex.create_plc.block.entity.PlcBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: replace the Lua source of the PLC. */
public record PlcSetProgramPayload(BlockPos pos, String program) implements CustomPacketPayload {
    public static final Type<PlcSetProgramPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_plc", "plc_set_program"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlcSetProgramPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PlcSetProgramPayload::pos,
            ByteBufCodecs.stringUtf8(PlcBlockEntity.MAX_PROGRAM_LENGTH), PlcSetProgramPayload::program,
            PlcSetProgramPayload::new);

    @Override
    public Type<PlcSetProgramPayload> type() {
        return TYPE;
    }
}
