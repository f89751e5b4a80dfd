// Host stand-in for Minecraft's BlockColor: written from the mod's callers, not the real game.
package net.minecraft.client.color.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Gives a block's tint colour (RGB) for a tint index. */
@FunctionalInterface
public interface BlockColor {

    int getColor(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex);
}
