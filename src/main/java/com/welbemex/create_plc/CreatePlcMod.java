/*
 * Declares the mod's blocks, items and creative tab, and connects their registries to the loader
 * at startup. The static fields only describe deferred entries, and each entry is created once its
 * register is attached to the mod event bus in the constructor. Item suppliers call `get()` on
 * their blocks lazily, inside the lambda, because a deferred block has no value until registry
 * time. The constructor also adds the common-setup and networking listeners, puts this instance on
 * the game bus for the server-starting hook, and registers the common config spec. That config
 * value is then logged during common setup.
 */
package com.welbemex.create_plc;

import com.welbemex.create_plc.block.IndicatorLightBlock;
import com.welbemex.create_plc.block.PlcBlock;
import com.welbemex.create_plc.block.PlcTransceiverBlock;
import com.welbemex.create_plc.block.TransceiverRailBlock;
import com.welbemex.create_plc.block.entity.ModBlockEntities;
import com.welbemex.create_plc.item.IndicatorLightItem;
import com.welbemex.create_plc.item.ModDataComponents;
import com.welbemex.create_plc.item.PlcTransceiverItem;
import com.welbemex.create_plc.item.UsbStickItem;
import com.welbemex.create_plc.menu.ModMenus;
import com.welbemex.create_plc.network.ModNetworking;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The loader builds this class with the mod bus and container, and registers every entry below
 * under this id's namespace, for example `create_plc:plc`.
 */
@Mod(CreatePlcMod.MODID)
public class CreatePlcMod {

    /**
     * Shared namespace for all registers here and for the client entry class.
     */
    public static final String MODID  = "create_plc";
    public static final Logger LOGGER = LogUtils.getLogger();

    // ── DeferredRegisters ─────────────────────────────────────────────────────
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(MODID);

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);

    /**
     * A generic `DeferredRegister` is used because creative tabs have no dedicated helper like
     * blocks and items do.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // ── Block & item ──────────────────────────────────────────────────────────
    public static final DeferredBlock<PlcBlock> PLC_BLOCK = BLOCKS.registerBlock(
            "plc",
            PlcBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5f)
                    .noOcclusion()
    );

    /**
     * Plain `BlockItem` named `plc`, matching the block's name so the item places that block.
     */
    public static final DeferredItem<BlockItem> PLC_BLOCK_ITEM =
            ITEMS.registerSimpleBlockItem("plc", PLC_BLOCK);

    // ── PLC Transceiver block & item ──────────────────────────────────────────
    public static final DeferredBlock<PlcTransceiverBlock> PLC_TRANSCEIVER_BLOCK = BLOCKS.registerBlock(
            "plc_transceiver",
            PlcTransceiverBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY)
                    .strength(2.0f)
                    .noOcclusion()
    );

    /**
     * The block is fetched inside the supplier, at item registration time, not when this class is
     * initialised.
     */
    public static final DeferredItem<PlcTransceiverItem> PLC_TRANSCEIVER_BLOCK_ITEM =
            ITEMS.register("plc_transceiver", () ->
                    new PlcTransceiverItem(PLC_TRANSCEIVER_BLOCK.get(), new Item.Properties()));

    // ── Transceiver Rail block & item ─────────────────────────────────────────
    public static final DeferredBlock<TransceiverRailBlock> TRANSCEIVER_RAIL_BLOCK = BLOCKS.registerBlock(
            "transceiver_rail",
            TransceiverRailBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.POWERED_RAIL)
    );

    /**
     * Reuses the transceiver item class, so both transceiver placers carry the same item
     * behaviour.
     */
    public static final DeferredItem<PlcTransceiverItem> TRANSCEIVER_RAIL_BLOCK_ITEM =
            ITEMS.register("transceiver_rail", () ->
                    new PlcTransceiverItem(TRANSCEIVER_RAIL_BLOCK.get(), new Item.Properties()));

    // ── USB Stick item ────────────────────────────────────────────────────────
    public static final DeferredItem<UsbStickItem> USB_STICK_ITEM =
            ITEMS.register("usb_stick", () ->
                    new UsbStickItem(new Item.Properties().stacksTo(1)));

    // ── Indicator Light block & item ──────────────────────────────────────────
    public static final DeferredBlock<IndicatorLightBlock> INDICATOR_LIGHT_BLOCK = BLOCKS.registerBlock(
            "indicator_light",
            IndicatorLightBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY)
                    .strength(2.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(IndicatorLightBlock.VALUE) > 0 ? 15 : 0)
    );

    /**
     * The block this places is lit at level 15 whenever its VALUE state is above zero, and unlit
     * at zero.
     */
    public static final DeferredItem<IndicatorLightItem> INDICATOR_LIGHT_BLOCK_ITEM =
            ITEMS.register("indicator_light", () ->
                    new IndicatorLightItem(INDICATOR_LIGHT_BLOCK.get(), new Item.Properties()));

    // ── Creative tab ──────────────────────────────────────────────────────────
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATE_PLC_TAB =
            CREATIVE_MODE_TABS.register("create_plc_tab", () ->
                    CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.create_plc"))
                            .withTabsBefore(CreativeModeTabs.COMBAT)
                            .icon(() -> PLC_BLOCK_ITEM.get().getDefaultInstance())
                            .displayItems((params, output) -> {
                                // Items appear in the tab in the order they are accepted here:
                                // PLC, transceiver, rail, USB stick, indicator light.
                                output.accept(PLC_BLOCK_ITEM.get());
                                output.accept(PLC_TRANSCEIVER_BLOCK_ITEM.get());
                                output.accept(TRANSCEIVER_RAIL_BLOCK_ITEM.get());
                                output.accept(USB_STICK_ITEM.get());
                                output.accept(INDICATOR_LIGHT_BLOCK_ITEM.get());
                            })
                            .build()
            );

    /**
     * NeoForge passes the mod bus and container when it constructs the mod. The registers must be
     * attached in this constructor, before registration events fire, or their entries are never
     * created.
     */
    public CreatePlcMod(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        // `ModNetworking.register` becomes a mod-bus listener, so it runs on the loader's event,
        // not directly here.
        modEventBus.addListener(ModNetworking::register);

        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // Registers declared in other classes are attached here too, so all of the mod's
        // registration goes through this constructor.
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModDataComponents.DATA_COMPONENT_TYPES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);

        // The game bus needs this instance registered before it will call the non-static
        // `@SubscribeEvent` method `onServerStarting`.
        NeoForge.EVENT_BUS.register(this);

        // `commonSetup` reads `Config.TICK_THROTTLE`, which depends on this spec being registered
        // with the container.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Runs once on the mod bus during common setup and reports the configured instruction
     * throttle.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Create::plc loaded — tick throttle: {} ticks/instruction",
                    Config.TICK_THROTTLE.get());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Create::plc server starting");
    }
}
