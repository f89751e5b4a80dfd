// Host stand-in for Minecraft's LivingEntity: written from the mod's callers, not the real game.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob or player (the placer in Block.setPlacedBy). Hands and items are the Player's. */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
