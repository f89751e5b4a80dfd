// Host stand-in for Minecraft's MultiBufferSource: written from the mod's callers, not the real game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out vertex buffers per render type (a test may pass {@code type -> new VertexConsumer() {}}). */
@FunctionalInterface
public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType renderType);
}
