// Host stand-in for Create's AllBlocks: written from the mod's callers, not the real Create.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

/** The Create blocks of the stand-in, registered in BuiltInRegistries.BLOCK when this class loads. */
public final class AllBlocks {
    public static final CreativeMotorBlock CREATIVE_MOTOR = register("creative_motor",
            new CreativeMotorBlock(Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(2.0f).noOcclusion()));
    public static final BlazeBurnerBlock BLAZE_BURNER = register("blaze_burner",
            new BlazeBurnerBlock(Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(2.0f).noOcclusion()));

    private AllBlocks() {}

    private static <B extends Block> B register(String name, B block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", name), block);
    }
}
