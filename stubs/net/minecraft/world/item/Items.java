// Host stand-in for Minecraft's Items: written from the mod's callers, not the real game.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The vanilla items the jobs touch, registered under "minecraft:" when this class initialises,
 * and the item tags they belong to (stand-in: {@link #isInTag}).
 */
public final class Items {
    private static final Map<ResourceLocation, Set<Item>> TAGS = new HashMap<>();

    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item IRON_INGOT = item("iron_ingot", 64);

    static {
        tag("c:ingots", IRON_INGOT);
    }

    private Items() {
    }

    private static Item block(String name, Block block) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name),
                new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String name, int maxStackSize) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name),
                new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    private static void tag(String tag, Item... items) {
        TAGS.computeIfAbsent(ResourceLocation.parse(tag), k -> new HashSet<>()).addAll(Set.of(items));
    }

    /** Stand-in: whether {@code item} is in the item tag {@code tag}. */
    public static boolean isInTag(Item item, ResourceLocation tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(item);
    }
}
