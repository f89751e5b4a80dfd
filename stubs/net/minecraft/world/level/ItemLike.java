// Host stand-in for Minecraft's ItemLike: written from the mod's callers, not the real game.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items, blocks). */
public interface ItemLike {
    Item asItem();
}
