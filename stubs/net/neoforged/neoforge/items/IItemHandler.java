// Host stand-in for NeoForge's IItemHandler: written from the mod's callers, not the real NeoForge.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Item slots of a block, entity or item, as the item-handler capability gives them. */
public interface IItemHandler {
    int getSlots();

    /** The stack in a slot (do not modify it). */
    ItemStack getStackInSlot(int slot);

    int getSlotLimit(int slot);
}
