// Host stand-in for Minecraft's BlockStateProperties: written from the mod's callers, not the real game.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared vanilla properties. */
public final class BlockStateProperties {
    /**
     * Only six properties are declared here, while Minecraft's class defines many more, such as
     * AXIS and AGE_7.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
    public static final EnumProperty<RailShape> RAIL_SHAPE_STRAIGHT = EnumProperty.create("shape", RailShape.class,
            shape -> shape != RailShape.NORTH_EAST && shape != RailShape.NORTH_WEST
                    && shape != RailShape.SOUTH_EAST && shape != RailShape.SOUTH_WEST);

    private BlockStateProperties() {}
}
