// Host stand-in for Minecraft's Minecart: written from the mod's callers, not the real game.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The plain rideable minecart ("minecraft:minecart"). */
public class Minecart extends AbstractMinecart {
    public Minecart(Level level, double x, double y, double z) {
        super(EntityType.MINECART, level, x, y, z);
    }
}
