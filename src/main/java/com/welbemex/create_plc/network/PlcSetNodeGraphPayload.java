/*
 * Carries a complete replacement node graph for the PLC at a position from client to server, where
 * the handler passes it straight to setNodeGraph.
 */
package com.welbemex.create_plc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: replace the node graph of the PLC. */
public record PlcSetNodeGraphPayload(BlockPos pos, CompoundTag graph) implements CustomPacketPayload {
    public static final Type<PlcSetNodeGraphPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_plc", "plc_set_node_graph"));

    /**
     * The graph travels as one whole compound tag after the position. The codec's field order must
     * match the order of the record components given to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlcSetNodeGraphPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PlcSetNodeGraphPayload::pos,
            ByteBufCodecs.COMPOUND_TAG, PlcSetNodeGraphPayload::graph,
            PlcSetNodeGraphPayload::new);

    @Override
    public Type<PlcSetNodeGraphPayload> type() {
        return TYPE;
    }
}
