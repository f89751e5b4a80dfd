package com.welbemex.create_plc.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Points a USB stick at a program saved on the server. {@code nodes} distinguishes a node
 * graph from a Lua program, and {@code size} is what tooltips show (node count, or line count).
 */
public record UsbProgramRef(UUID id, boolean nodes, int size) {
    /**
     * These field names are the saved keys, and all three are required. Renaming or dropping one
     * stops existing sticks from decoding.
     */
    public static final Codec<UsbProgramRef> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(UsbProgramRef::id),
            Codec.BOOL.fieldOf("nodes").forGetter(UsbProgramRef::nodes),
            Codec.INT.fieldOf("size").forGetter(UsbProgramRef::size)
    ).apply(i, UsbProgramRef::new));

    /**
     * Fields are written and read in this order, and size travels as a VarInt.
     */
    public static final StreamCodec<ByteBuf, UsbProgramRef> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, UsbProgramRef::id,
            ByteBufCodecs.BOOL, UsbProgramRef::nodes,
            ByteBufCodecs.VAR_INT, UsbProgramRef::size,
            UsbProgramRef::new);
}
