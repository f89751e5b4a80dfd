package com.welbemex.create_plc.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Data component stored on a PLC Transceiver item: the position of the PLC
 * block it is linked to, the channel it is bound to, and a link token.
 */
public record TransceiverLinkData(BlockPos plcPos, int channel, long token) {

    public static final Codec<TransceiverLinkData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    BlockPos.CODEC.fieldOf("PlcPos").forGetter(TransceiverLinkData::plcPos),
                    Codec.INT.fieldOf("Channel").forGetter(TransceiverLinkData::channel),
                    // optionalFieldOf: a missing token decodes as 0.
                    Codec.LONG.optionalFieldOf("Token", 0L).forGetter(TransceiverLinkData::token)
            ).apply(instance, TransceiverLinkData::new));

    /**
     * Field order defines the packet layout and must match the constructor argument order.
     */
    public static final StreamCodec<ByteBuf, TransceiverLinkData> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TransceiverLinkData::plcPos,
            ByteBufCodecs.INT, TransceiverLinkData::channel,
            ByteBufCodecs.VAR_LONG, TransceiverLinkData::token,
            TransceiverLinkData::new);
}
