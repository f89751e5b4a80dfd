// Host stand-in for NeoForge's DeferredItem: written from the mod's callers, not the real loader.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** A deferred holder of an item. */
public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }
}
