// Host stand-in for Minecraft's BlockEntityRendererProvider: written from the mod's callers, not the real game.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Builds a block-entity renderer. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {

    BlockEntityRenderer<T> create(Context context);

    /** What a renderer is built with (nothing the mod reads). */
    class Context {
    }
}
