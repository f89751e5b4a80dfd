/*
 * Registers the mod's block entity types through one deferred register. Each holder pairs an id
 * with a builder lambda that binds an entity constructor to a single block. The lambdas read the
 * CreatePlcMod block holders only when the register runs them, so those blocks must exist by then.
 * BLOCK_ENTITY_TYPES has to be registered with the mod event bus before any holder's get() returns
 * a value.
 */
package com.welbemex.create_plc.block.entity;

import com.welbemex.create_plc.CreatePlcMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Every id below is created under the create_plc namespace, for example create_plc:plc.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create_plc");

    /**
     * build(null) passes no data-fixer type. Each builder lists exactly one valid block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlcBlockEntity>> PLC =
            BLOCK_ENTITY_TYPES.register("plc",
                    () -> BlockEntityType.Builder.of(PlcBlockEntity::new, CreatePlcMod.PLC_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlcTransceiverBlockEntity>> PLC_TRANSCEIVER =
            BLOCK_ENTITY_TYPES.register("plc_transceiver",
                    () -> BlockEntityType.Builder.of(
                            PlcTransceiverBlockEntity::new,
                            CreatePlcMod.PLC_TRANSCEIVER_BLOCK.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TransceiverRailBlockEntity>> TRANSCEIVER_RAIL =
            BLOCK_ENTITY_TYPES.register("transceiver_rail",
                    () -> BlockEntityType.Builder.of(
                            TransceiverRailBlockEntity::new,
                            CreatePlcMod.TRANSCEIVER_RAIL_BLOCK.get()
                    ).build(null));

    /**
     * IndicatorLightBlockEntity's constructor reads this holder, so that entity can only be built
     * after this registration has run.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IndicatorLightBlockEntity>> INDICATOR_LIGHT =
            BLOCK_ENTITY_TYPES.register("indicator_light",
                    () -> BlockEntityType.Builder.of(
                            IndicatorLightBlockEntity::new,
                            CreatePlcMod.INDICATOR_LIGHT_BLOCK.get()
                    ).build(null));

    private ModBlockEntities() {
    }
}
