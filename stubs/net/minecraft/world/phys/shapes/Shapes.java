// Host stand-in for Minecraft's Shapes: written from the mod's callers, not the real game.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

/** Builds VoxelShapes. */
public final class Shapes {
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(List.of(new double[] {minX, minY, minZ, maxX, maxY, maxZ}));
    }

    /** The union of shapes. */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<double[]> boxes = new ArrayList<>(first.boxes());
        for (VoxelShape other : others) boxes.addAll(other.boxes());
        return new VoxelShape(boxes);
    }
}
