// Host stand-in for NeoForge's ItemCapability: written from the mod's callers, not the real NeoForge.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A capability of item stacks; providers are registered per item. */
public final class ItemCapability<T, C> {
    private final String name;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new HashMap<>();

    ItemCapability(String name) {
        this.name = name;
    }

    void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }

    @Nullable
    public T getCapability(ItemStack stack, C context) {
        for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
            T answer = provider.getCapability(stack, context);
            if (answer != null) return answer;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ItemCapability{" + name + "}";
    }
}
