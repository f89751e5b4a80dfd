// Host stand-in for Minecraft's ContainerLevelAccess: written from the mod's callers, not the real game.
package net.minecraft.world.inventory;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Where a menu's block is, for validity checks. */
public interface ContainerLevelAccess {
    <T> T evaluate(BiFunction<Level, BlockPos, T> function, T defaultValue);

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> T evaluate(BiFunction<Level, BlockPos, T> function, T defaultValue) {
                T value = function.apply(level, pos);
                return value != null ? value : defaultValue;
            }
        };
    }
}
