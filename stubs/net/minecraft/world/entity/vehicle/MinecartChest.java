// Host stand-in for Minecraft's MinecartChest: written from the mod's callers, not the real game.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A minecart with 27 slots ("minecraft:chest_minecart"); answers Capabilities.ItemHandler.ENTITY. */
public class MinecartChest extends AbstractMinecart {
    private final ItemStackHandler items = new ItemStackHandler(27);

    public MinecartChest(Level level, double x, double y, double z) {
        super(EntityType.CHEST_MINECART, level, x, y, z);
    }

    /** Stand-in: the cart's slots, as the item-handler capability gives them. */
    public ItemStackHandler getItemHandler() {
        return items;
    }
}
