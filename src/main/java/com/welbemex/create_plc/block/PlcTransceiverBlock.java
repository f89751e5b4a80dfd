package com.welbemex.create_plc.block;

import com.mojang.serialization.MapCodec;
import com.welbemex.create_plc.block.entity.PlcTransceiverBlockEntity;
import com.welbemex.create_plc.client.ClientGuiHandler;
import com.welbemex.create_plc.item.ModDataComponents;
import com.welbemex.create_plc.item.TransceiverLinkData;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A transceiver mounted on the face of another block: it senses that block for its PLC and emits
 * the PLC's redstone output.
 *
 * {@link #FACING} is the clicked face at placement, pointing from the mounted block to the
 * transceiver. A plain output powers only the mounted block; a lever output powers every side and
 * strongly powers the mounted block, as a lever does.
 */
public class PlcTransceiverBlock extends Block implements EntityBlock {

    public static final MapCodec<PlcTransceiverBlock> CODEC = simpleCodec(PlcTransceiverBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public PlcTransceiverBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    /** The block the transceiver was placed against. */
    public static BlockPos getSensedPos(BlockPos pos, BlockState state) {
        return pos.relative(state.getValue(FACING).getOpposite());
    }

    /** The mounted block's face that touches the transceiver. */
    public static Direction getSensedSide(BlockState state) {
        return state.getValue(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlcTransceiverBlockEntity(pos, state);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    /** {@code direction} points from the asking block to this one; the mounted block asks along FACING. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!(level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be)) return 0;
        return be.isLeverOutput() || direction == state.getValue(FACING) ? be.getOutputValue() : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!(level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) || !be.isLeverOutput()) return 0;
        return direction == state.getValue(FACING) ? be.getOutputValue() : 0;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) {
            be.onNeighborSignalChanged();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) {
            if (level.isClientSide) {
                ClientGuiHandler.openTransceiverScreen(getName(), pos,
                        be.isLinked(), be.getChannel(), be.getLinkedPlc());
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    /** Applies a transceiver link carried on the placed item. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        TransceiverLinkData linkData = stack.get(ModDataComponents.TRANSCEIVER_LINK.get());
        if (!level.isClientSide && linkData != null
                && level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) {
            LinkingHelper.finishTransceiverLink(level, pos, be, linkData, placer);
        }
    }

    /** Unlinks the transceiver when the block is really removed. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!movedByPiston && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof PlcTransceiverBlockEntity be) {
            LinkingHelper.unlinkTransceiver(level, be);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
