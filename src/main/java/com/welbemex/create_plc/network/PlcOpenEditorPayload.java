/*
 * Carries what the server sends so a client can open the PLC editor: position, mode flag, Lua
 * source and node graph, which the codec writes in that order.
 */
package com.welbemex.create_plc.network;

import com.welbemex.create_plc.block.entity.PlcBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: open the PLC program editor with the given contents. */
public record PlcOpenEditorPayload(BlockPos pos, boolean nodeMode, String luaProgram, CompoundTag graph)
        implements CustomPacketPayload {
    public static final Type<PlcOpenEditorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_plc", "plc_open_editor"));

    /**
     * The Lua source is capped at PlcBlockEntity.MAX_PROGRAM_LENGTH on the wire, and a longer
     * string fails to encode. The graph must be non-null, which the EDIT handler ensures by
     * substituting an empty tag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlcOpenEditorPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PlcOpenEditorPayload::pos,
            ByteBufCodecs.BOOL, PlcOpenEditorPayload::nodeMode,
            ByteBufCodecs.stringUtf8(PlcBlockEntity.MAX_PROGRAM_LENGTH), PlcOpenEditorPayload::luaProgram,
            ByteBufCodecs.COMPOUND_TAG, PlcOpenEditorPayload::graph,
            PlcOpenEditorPayload::new);

    @Override
    public Type<PlcOpenEditorPayload> type() {
        return TYPE;
    }
}
