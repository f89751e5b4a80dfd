/*
 * Defines the PLC block. Its state holds a horizontal FACING turned toward the placer, and each
 * block gets a PlcBlockEntity. Only server levels get a ticker, PlcBlockEntity::tick. A
 * right-click on the server opens a PlcMenu through openMenu, which sends the PLC's position as
 * extra data for the client's menu. Replacing the block with a different one unlinks every device
 * and drops the USB slot's item while the entity still exists, then super removes it.
 */
package com.welbemex.create_plc.block;

import com.mojang.serialization.MapCodec;
import com.welbemex.create_plc.block.entity.ModBlockEntities;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.menu.PlcMenu;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The PLC: runs its block entity's program on the server tick, opens its menu on right-click,
 * and frees its links and drops the USB stick when broken.
 */
public class PlcBlock extends Block implements EntityBlock {

    public static final MapCodec<PlcBlock> CODEC = simpleCodec(PlcBlock::new);

    /** The side the PLC's screen faces; placement turns it toward the player. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public PlcBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH only until placement; getStateForPlacement replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the player looks, so the opposite faces the player.
        // For example, a player looking north, as in the test boot, gives FACING south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlcBlockEntity(pos, state);
    }

    /** Programs run on the server only. */
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A null ticker means no ticking. Client levels get none, and so does any type other than
        // the PLC's, which is the check that makes the cast below valid.
        if (level.isClientSide || type != ModBlockEntities.PLC.get()) return null;
        // The inner cast fixes the method reference to a ticker of PlcBlockEntity. The outer
        // unchecked cast to T holds because type was just checked to be the PLC type.
        return (BlockEntityTicker<T>) (BlockEntityTicker<PlcBlockEntity>) PlcBlockEntity::tick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Returns PASS when no PLC entity sits here.
        if (!(level.getBlockEntity(pos) instanceof PlcBlockEntity plc)) return InteractionResult.PASS;
        // Only the server opens the menu. The client returns SUCCESS without opening anything,
        // because the opened menu is sent from the server.
        if (player instanceof ServerPlayer serverPlayer) openMenu(serverPlayer, plc);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Opens the PLC menu; the extra data is exactly the PLC's position, which the client reads. */
    public static void openMenu(ServerPlayer player, PlcBlockEntity plc) {
        // Captured once, so the server-side menu built by the lambda and the position written to
        // the buffer are the same position.
        BlockPos pos = plc.getBlockPos();
        // The menu title is the block's display name.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new PlcMenu(id, inventory, pos),
                plc.getBlockState().getBlock().getName()), buf -> buf.writeBlockPos(pos));
    }

    /** A real removal frees every link and drops the stick before the block entity goes. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs for any change to a different block, whether or not a piston caused it. A FACING
        // change within PlcBlock does not run it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PlcBlockEntity plc) {
            // Links are freed first. removeItemNoUpdate then takes the stick out of the slot, and
            // the stick drops at the block's corner coordinates. An empty slot drops nothing.
            plc.unlinkAll(level);
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), plc.getUsbSlot().removeItemNoUpdate(0));
        }
        // super comes after both steps because it removes the block entity they use.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers FACING, which the constructor and placement set.
        builder.add(FACING);
    }
}
