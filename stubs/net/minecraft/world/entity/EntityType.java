// Host stand-in for Minecraft's EntityType: written from the mod's callers, not the real game.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.entity.vehicle.MinecartChest;

/** A kind of entity, known by its registry key (BuiltInRegistries.ENTITY_TYPE). */
public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player");
    public static final EntityType<ItemEntity> ITEM = register("item");
    public static final EntityType<Minecart> MINECART = register("minecart");
    public static final EntityType<MinecartChest> CHEST_MINECART = register("chest_minecart");

    private EntityType() {}

    private static <T extends Entity> EntityType<T> register(String name) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), new EntityType<>());
    }

    @Override
    public String toString() {
        return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}";
    }
}
