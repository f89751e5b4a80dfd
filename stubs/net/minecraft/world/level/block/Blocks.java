// Host stand-in for Minecraft's Blocks: written from the mod's callers, not the real game.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the jobs touch, registered in BuiltInRegistries.BLOCK when this class loads. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noOcclusion()));
    /**
     * Stone gets a single strength value here, unlike the game, which gives stone hardness 1.5 and
     * a separate explosion resistance of 6.0.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5f)));
    public static final Block CHEST = register("chest",
            new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f).noOcclusion()));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new RedstoneLampBlock(Properties.of()
            .strength(0.3f).lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 15 : 0)));
    public static final Block POWERED_RAIL = register("powered_rail",
            new PoweredRailBlock(Properties.of().strength(0.7f).noOcclusion()));

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
