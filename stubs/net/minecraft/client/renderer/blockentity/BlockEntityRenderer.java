// Host stand-in for Minecraft's BlockEntityRenderer: written from the mod's callers, not the real game.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws a block entity each frame in block-local coordinates. */
public interface BlockEntityRenderer<T extends BlockEntity> {

    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                int packedLight, int packedOverlay);
}
