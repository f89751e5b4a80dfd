// Host stand-in for Minecraft's BaseRailBlock: written from the mod's callers, not the real game.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A rail. Minecarts standing in its block call {@link #onMinecartPass} every tick (see AbstractMinecart.tick). */
public abstract class BaseRailBlock extends Block {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    protected static final VoxelShape FLAT_AABB = Block.box(0, 0, 0, 16, 2, 16);
    protected static final VoxelShape HALF_BLOCK_AABB = Block.box(0, 0, 0, 16, 8, 16);

    private final boolean isStraight;

    protected BaseRailBlock(boolean isStraight, Properties properties) {
        super(properties);
        this.isStraight = isStraight;
    }

    @Override
    protected abstract MapCodec<? extends BaseRailBlock> codec();

    public abstract Property<RailShape> getShapeProperty();

    public boolean isStraight() {
        return isStraight;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(getShapeProperty()).isAscending() ? HALF_BLOCK_AABB : FLAT_AABB;
    }

    /** Lies along the player's facing: EAST_WEST when facing east or west, else NORTH_SOUTH. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        boolean eastWest = facing == Direction.EAST || facing == Direction.WEST;
        return defaultBlockState()
                .setValue(getShapeProperty(), eastWest ? RailShape.EAST_WEST : RailShape.NORTH_SOUTH)
                .setValue(WATERLOGGED, false);
    }

    /** Called each tick for a cart on this rail, before the cart moves by its motion. */
    public void onMinecartPass(BlockState state, Level level, BlockPos pos, AbstractMinecart cart) {
    }
}
