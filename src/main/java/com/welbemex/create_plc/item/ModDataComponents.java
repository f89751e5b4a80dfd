package com.welbemex.create_plc.item;

import com.welbemex.create_plc.block.entity.LongText;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENT_TYPES =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "create_plc");

    /**
     * Each type below is both saved with the item and synced to clients, so its codecs define the
     * stored format.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TransceiverLinkData>> TRANSCEIVER_LINK =
            DATA_COMPONENT_TYPES.registerComponentType("transceiver_link", b -> b
                    .persistent(TransceiverLinkData.CODEC)
                    .networkSynchronized(TransceiverLinkData.STREAM_CODEC));

    // a USB's Lua component. Long text is persisted as a list of chunks, and the string
    // stream codec is given a larger UTF-8 bound.
    private static final int USB_TEXT_MAX_CHARS = 1_000_000;
    /**
     * Decoding tries a plain string first, then a list of chunks joined back together. Encoding
     * keeps text of up to 16,000 chars as one string and splits anything longer, so both saved
     * shapes stay readable. Only saving uses this; over the network the text goes as one string
     * limited by USB_TEXT_MAX_CHARS.
     */
    private static final Codec<String> LONG_STRING = Codec.either(
            Codec.STRING,
            Codec.STRING.listOf()
    ).xmap(
            either -> either.map(s -> s, parts -> String.join("", parts)),
            s -> s.length() <= LongText.CHUNK ? Either.left(s) : Either.right(LongText.split(s))
    );

    /**
     * A USB that carries a saved program rather than a program itself: the logic is
     * stored on the server (see {@link com.welbemex.create_plc.storage.ProgramStore}) and the
     * stick only remembers its id.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UsbProgramRef>> USB_PROGRAM_REF =
            DATA_COMPONENT_TYPES.registerComponentType("usb_program_ref", b -> b
                    .persistent(UsbProgramRef.CODEC)
                    .networkSynchronized(UsbProgramRef.STREAM_CODEC));

    /**
     * A Lua program held inline on the stick; still loaded and shown when no
     * {@link #USB_PROGRAM_REF} is present.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> USB_PROGRAM =
            DATA_COMPONENT_TYPES.registerComponentType("usb_program", b -> b
                    .persistent(LONG_STRING)
                    .networkSynchronized(ByteBufCodecs.stringUtf8(USB_TEXT_MAX_CHARS)));

    /**
     * This is the raw node-graph tag kept inline on the stick; it is read only when no
     * USB_PROGRAM_REF is present.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> USB_NODE_GRAPH =
            DATA_COMPONENT_TYPES.registerComponentType("usb_node_graph", b -> b
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(CustomData.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<IndicatorLinkData>> INDICATOR_LINK =
            DATA_COMPONENT_TYPES.registerComponentType("indicator_link", b -> b
                    .persistent(IndicatorLinkData.CODEC)
                    .networkSynchronized(IndicatorLinkData.STREAM_CODEC));

    /**
     * The class holds only static registrations and is never instantiated.
     */
    private ModDataComponents() {}
}
