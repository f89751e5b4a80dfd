// Host stand-in for Minecraft's VoxelShape: written from the mod's callers, not the real game.
package net.minecraft.world.phys.shapes;

import java.util.List;

/** A block shape as a list of boxes {minX, minY, minZ, maxX, maxY, maxZ} in block units; never drawn. */
public final class VoxelShape {
    private final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<double[]> boxes() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }
}
