// Host stand-in for Mojang's Axis: written from the mod's callers, not the real game.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis giving quaternions for an angle. */
@FunctionalInterface
public interface Axis {

    Axis YP = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
