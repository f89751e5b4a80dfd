// Host stand-in for Create's AllBlockEntityTypes: written from the mod's callers, not the real Create.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The Create block-entity types of the stand-in ("create:motor"). */
public final class AllBlockEntityTypes {
    public static final BlockEntityType<CreativeMotorBlockEntity> MOTOR = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "motor"),
            BlockEntityType.Builder.of((pos, state) -> new CreativeMotorBlockEntity(AllBlockEntityTypes.MOTOR, pos, state),
                    AllBlocks.CREATIVE_MOTOR).build(null));

    private AllBlockEntityTypes() {}
}
