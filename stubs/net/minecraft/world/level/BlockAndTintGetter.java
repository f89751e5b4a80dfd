// Host stand-in for Minecraft's BlockAndTintGetter: written from the mod's callers, not the real game.
package net.minecraft.world.level;

/** A block reader that block colours are computed against (the client level). */
public interface BlockAndTintGetter extends BlockGetter {
}
