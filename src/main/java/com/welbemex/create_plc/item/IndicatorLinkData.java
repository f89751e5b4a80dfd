/*
 * Immutable link record for an indicator light, with a Codec for saved data using named keys and a
 * StreamCodec for network sync.
 */
package com.welbemex.create_plc.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Data component stored on an Indicator Light: the PLC block position, the
 * indicator channel and a link token. Mirrors {@link TransceiverLinkData}.
 */
public record IndicatorLinkData(BlockPos plcPos, int channel, long token) {

    /**
     * Token is optional on decode and becomes 0 when absent, so data saved without a token still
     * loads; PlcPos and Channel are required.
     */
    public static final Codec<IndicatorLinkData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    BlockPos.CODEC.fieldOf("PlcPos").forGetter(IndicatorLinkData::plcPos),
                    Codec.INT.fieldOf("Channel").forGetter(IndicatorLinkData::channel),
                    Codec.LONG.optionalFieldOf("Token", 0L).forGetter(IndicatorLinkData::token)
            ).apply(instance, IndicatorLinkData::new));

    /**
     * Field order fixes the wire layout: position, then channel as a fixed four-byte int, then
     * token as a variable-length long, and both ends must read and write in this order.
     */
    public static final StreamCodec<ByteBuf, IndicatorLinkData> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, IndicatorLinkData::plcPos,
            ByteBufCodecs.INT, IndicatorLinkData::channel,
            ByteBufCodecs.VAR_LONG, IndicatorLinkData::token,
            IndicatorLinkData::new);
}
