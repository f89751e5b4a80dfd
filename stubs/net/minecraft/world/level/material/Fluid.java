// Host stand-in for Minecraft's Fluid: written from the mod's callers, not the real game.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

/** A fluid kind; identified by its registry key. */
public class Fluid {
    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
