// Host stand-in for NeoForge's EntityCapability: written from the mod's callers, not the real NeoForge.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A capability of entities; providers are registered per entity type. */
public final class EntityCapability<T, C> {
    private final String name;
    private final Map<EntityType<?>, List<ICapabilityProvider<Entity, C, T>>> providers = new HashMap<>();

    EntityCapability(String name) {
        this.name = name;
    }

    void register(EntityType<?> type, ICapabilityProvider<Entity, C, T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>()).add(provider);
    }

    @Nullable
    public T getCapability(Entity entity, C context) {
        for (ICapabilityProvider<Entity, C, T> provider : providers.getOrDefault(entity.getType(), List.of())) {
            T answer = provider.getCapability(entity, context);
            if (answer != null) return answer;
        }
        return null;
    }

    @Override
    public String toString() {
        return "EntityCapability{" + name + "}";
    }
}
