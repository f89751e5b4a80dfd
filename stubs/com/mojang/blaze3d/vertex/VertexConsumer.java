// Host stand-in for Blaze3D's VertexConsumer: written from the mod's callers, not the real game.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices; the stand-in renders nothing, so every call is accepted and dropped. */
public interface VertexConsumer {

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer setColor(int argb) {
        return this;
    }
}
