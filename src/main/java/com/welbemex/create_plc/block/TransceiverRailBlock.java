package com.welbemex.create_plc.block;

import com.welbemex.create_plc.block.entity.PlcTransceiverBlockEntity;
import com.welbemex.create_plc.block.entity.TransceiverRailBlockEntity;
import com.welbemex.create_plc.client.ClientGuiHandler;
import com.welbemex.create_plc.item.ModDataComponents;
import com.welbemex.create_plc.item.TransceiverLinkData;
import com.mojang.serialization.MapCodec;

import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A straight rail that also acts as a PLC transceiver.
 *
 * When powered, a passing cart is launched along {@link #sendDirection} at a fixed
 * speed; when unpowered, the cart is pulled toward the block centre and held there.
 *
 * Using the rail with an empty hand opens the transceiver screen on the client.
 * Neighbour changes are forwarded to the transceiver block entity. Placing the rail from
 * an item carrying a transceiver link completes that link; breaking it unlinks it.
 *
 * The straight shape defines the axis of travel; {@link #REVERSED} picks the direction
 * along that axis.
 */
public class TransceiverRailBlock extends BaseRailBlock implements EntityBlock {

    /**
     * Returned by codec(); built from the properties constructor only.
     */
    public static final MapCodec<TransceiverRailBlock> CODEC = simpleCodec(TransceiverRailBlock::new);

    /**
     * The straight-only property means the rail never curves, though it can still ascend.
     */
    public static final EnumProperty<RailShape> SHAPE = BlockStateProperties.RAIL_SHAPE_STRAIGHT;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * Whether carts are sent SOUTH / WEST instead of NORTH / EAST. Placement sets it
     * from the player's facing.
     */
    public static final BooleanProperty REVERSED = BooleanProperty.create("reversed");

    /** Horizontal speed (blocks/tick) given to a cart on a powered rail. */
    private static final double LAUNCH_SPEED = 0.4;
    /** Max centring speed (blocks/tick) for a cart on an unpowered rail. */
    private static final double CENTERING_SPEED = 0.1;

    /** Flat slab covering the whole tile at rail height. */
    private static final VoxelShape TRACK = Block.box(0, 0, 0, 16, 2, 16);
    /**
     * Track slab plus a small housing on one side, one shape per send direction. The housing sits
     * on the side to the right of the send direction: for NORTH it spans x 13..16, z 5..11.
     */
    private static final VoxelShape SHAPE_NORTH = Shapes.or(TRACK, box(13, 0, 5, 16, 3, 11));
    private static final VoxelShape SHAPE_EAST  = Shapes.or(TRACK, box(5, 0, 13, 11, 3, 16));
    private static final VoxelShape SHAPE_SOUTH = Shapes.or(TRACK, box(0, 0, 5, 3, 3, 11));
    private static final VoxelShape SHAPE_WEST  = Shapes.or(TRACK, box(5, 0, 0, 11, 3, 3));

    public TransceiverRailBlock(BlockBehaviour.Properties properties) {
        // Passing true marks the rail as straight-only in BaseRailBlock.
        super(true, properties);
        // WATERLOGGED is inherited from BaseRailBlock and must still be given a default here.
        registerDefaultState(stateDefinition.any()
                .setValue(SHAPE, RailShape.NORTH_SOUTH)
                .setValue(POWERED, false)
                .setValue(REVERSED, false)
                .setValue(WATERLOGGED, false)
        );
    }

    @Override
    protected MapCodec<? extends BaseRailBlock> codec() { return CODEC; }

    @Override
    public Property<RailShape> getShapeProperty() { return SHAPE; }

    /** The world direction this rail carries carts toward, derived from shape + REVERSED. */
    public static Direction sendDirection(BlockState state) {
        // Example: EAST_WEST with REVERSED true sends WEST. ASCENDING_EAST and ASCENDING_WEST fall
        // through to the X-axis branch.
        boolean reversed = state.getValue(REVERSED);
        RailShape shape = state.getValue(SHAPE);
        if (isZAxis(shape)) return reversed ? Direction.SOUTH : Direction.NORTH;
        return reversed ? Direction.WEST : Direction.EAST;
    }

    /**
     * Returns a state whose send direction is {@code direction}, by setting
     * {@link #REVERSED}. Returns {@code null} when {@code direction} runs across the
     * shape's axis.
     */
    @Nullable
    public static BlockState withSendDirection(BlockState state, Direction direction) {
        // Example: an EAST_WEST rail asked to send NORTH returns null and is left unchanged.
        boolean zDir = direction.getAxis() == Direction.Axis.Z;
        if (zDir != isZAxis(state.getValue(SHAPE))) return null;
        return state.setValue(REVERSED, isReversed(direction));
    }

    /**
     * Ascending north/south rails count as Z-axis, so their send direction is NORTH or SOUTH.
     */
    private static boolean isZAxis(RailShape shape) {
        return shape == RailShape.NORTH_SOUTH
                || shape == RailShape.ASCENDING_NORTH
                || shape == RailShape.ASCENDING_SOUTH;
    }

    /** SOUTH and WEST are the reversed send directions. */
    private static boolean isReversed(Direction direction) {
        return direction == Direction.SOUTH || direction == Direction.WEST;
    }

    @Override
    public void onMinecartPass(BlockState state, Level level, BlockPos pos, AbstractMinecart minecart) {
        // The block entity sees every pass, whether or not the rail is powered.
        if (level.getBlockEntity(pos) instanceof TransceiverRailBlockEntity be) {
            be.onCartOnRail(minecart);
        }

        // Both branches replace the cart's velocity outright and zero Y. Unpowered example: a cart
        // at x 10.2 on block x 10 gets +0.1, clamped from 0.3. At 10.45 it moves the exact 0.05
        // and comes to rest on centre.
        if (state.getValue(POWERED)) {
            // Powered: launch the cart along the send direction.
            Direction sendDir = sendDirection(state);
            // Example: sending WEST gives (-0.4, 0, 0).
            minecart.setDeltaMovement(sendDir.getStepX() * LAUNCH_SPEED, 0.0, sendDir.getStepZ() * LAUNCH_SPEED);
        } else {
            // Unpowered: pull the cart toward the block centre and hold it there.
            minecart.setDeltaMovement(
                    Mth.clamp(pos.getX() + 0.5 - minecart.getX(), -CENTERING_SPEED, CENTERING_SPEED),
                    0.0,
                    Mth.clamp(pos.getZ() + 0.5 - minecart.getZ(), -CENTERING_SPEED, CENTERING_SPEED));
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // When the chosen shape lies along the player's facing, carts are sent the way the player
        // faces.
        return super.getStateForPlacement(context)
                .setValue(REVERSED, isReversed(context.getHorizontalDirection()));
    }

    /** Per-direction shape driven by SHAPE + REVERSED; ascending rails keep the inherited shape. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Ascending rails skip the housing and use the inherited shape.
        if (state.getValue(SHAPE).isAscending()) return super.getShape(state, level, pos, context);
        return switch (sendDirection(state)) {
            case EAST  -> SHAPE_EAST;
            case SOUTH -> SHAPE_SOUTH;
            case WEST  -> SHAPE_WEST;
            // sendDirection never returns UP or DOWN, so this branch is only reached for NORTH.
            default    -> SHAPE_NORTH;
        };
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        // Super runs first; if it pops an unsupported rail, the lookup below finds no block entity
        // and nothing is forwarded.
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // Signal handling is server-side only.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) {
            be.onNeighborSignalChanged();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Without a transceiver block entity, the click passes through to other handlers.
        if (level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) {
            if (level.isClientSide) {
                // The screen is built from the client's copy of the block entity state.
                ClientGuiHandler.openTransceiverScreen(getName(), pos,
                        be.isLinked(), be.getChannel(), be.getLinkedPlc());
            }
            // Returns SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    /** Applies a transceiver link carried on the placed item. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The component is read on both sides but acted on only on the server.
        TransceiverLinkData linkData = stack.get(ModDataComponents.TRANSCEIVER_LINK.get());
        if (!level.isClientSide && linkData != null
                && level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) {
            LinkingHelper.finishTransceiverLink(level, pos, be, linkData, placer);
        }
    }

    /** Unlinks the transceiver when the rail block is broken. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only on a real removal; piston moves and state-only changes such as POWERED
        // toggling keep the link.
        if (!movedByPiston && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) {
            LinkingHelper.unlinkTransceiver(level, be);
        }
        // Super runs after unlinking because it removes the block entity the unlink needs.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Rotates the rail's shape and its send direction (REVERSED) together. */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return transformed(state, rotation::rotate);
    }

    /** Mirrors the rail the same way — shape and send direction together. */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return transformed(state, mirror::mirror);
    }

    private static BlockState transformed(BlockState state, UnaryOperator<Direction> transform) {
        RailShape shape = state.getValue(SHAPE);
        // The send direction is transformed first, and the flat shape is rebuilt from its axis so
        // SHAPE and REVERSED stay consistent. Example: NORTH_SOUTH sending NORTH, rotated 90°
        // clockwise, becomes EAST_WEST sending EAST with REVERSED false.
        Direction send = transform.apply(sendDirection(state));
        RailShape newShape = switch (shape) {
            // The rise direction of an ascending rail is transformed on its own; ASCENDING_NORTH
            // rotated 180° becomes ASCENDING_SOUTH.
            case ASCENDING_NORTH -> ascending(transform.apply(Direction.NORTH));
            case ASCENDING_SOUTH -> ascending(transform.apply(Direction.SOUTH));
            case ASCENDING_EAST  -> ascending(transform.apply(Direction.EAST));
            case ASCENDING_WEST  -> ascending(transform.apply(Direction.WEST));
            default -> send.getAxis() == Direction.Axis.Z
                    ? RailShape.NORTH_SOUTH : RailShape.EAST_WEST;
        };
        return state.setValue(SHAPE, newShape).setValue(REVERSED, isReversed(send));
    }

    /** The ascending rail shape rising toward {@code up}. */
    private static RailShape ascending(Direction up) {
        return switch (up) {
            case EAST  -> RailShape.ASCENDING_EAST;
            case SOUTH -> RailShape.ASCENDING_SOUTH;
            case WEST  -> RailShape.ASCENDING_WEST;
            // Only horizontal directions are passed in, so this branch is reached only for NORTH.
            default    -> RailShape.ASCENDING_NORTH;
        };
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TransceiverRailBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be listed, including the inherited WATERLOGGED, or the default
        // state set in the constructor fails.
        builder.add(SHAPE, POWERED, REVERSED, WATERLOGGED);
    }
}
