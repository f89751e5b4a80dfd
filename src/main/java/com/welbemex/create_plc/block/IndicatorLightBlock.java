/*
 * Defines the indicator light block. Its state holds one integer, VALUE, from 0 to 15, starting at
 * 0, and each placed block gets an IndicatorLightBlockEntity that holds the link. A right-click on
 * the client opens the indicator screen with the entity's link state. Placing an item that carries
 * an INDICATOR_LINK component finishes the link on the server through LinkingHelper. A real
 * removal unlinks through LinkingHelper before super removes the entity.
 */
package com.welbemex.create_plc.block;

import com.mojang.serialization.MapCodec;
import com.welbemex.create_plc.block.entity.IndicatorLightBlockEntity;
import com.welbemex.create_plc.client.ClientGuiHandler;
import com.welbemex.create_plc.item.IndicatorLinkData;
import com.welbemex.create_plc.item.ModDataComponents;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A light a PLC program drives through {@code plc.indicator}: {@link #VALUE} 0 is off, 1..15 glow
 * in the dye colour of that index.
 */
public class IndicatorLightBlock extends Block implements EntityBlock {

    /**
     * simpleCodec builds the block from its Properties alone; codec() hands this instance back.
     */
    public static final MapCodec<IndicatorLightBlock> CODEC = simpleCodec(IndicatorLightBlock::new);

    /**
     * 16 states, 0 to 15 inclusive. For example, the tests write 9 to the light's channel and then
     * read VALUE 9 from the client's block state.
     */
    public static final IntegerProperty VALUE = IntegerProperty.create("value", 0, 15);

    public IndicatorLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new light starts dark (0) until its state is set.
        registerDefaultState(stateDefinition.any().setValue(VALUE, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IndicatorLightBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // If the position holds no indicator entity, the method returns PASS so the interaction
        // can go on elsewhere.
        if (level.getBlockEntity(pos) instanceof IndicatorLightBlockEntity be) {
            if (level.isClientSide) {
                ClientGuiHandler.openIndicatorScreen(pos, be.isLinked(), be.getChannel(), be.getLinkedPlc());
            }
            // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
            // server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    /** Applies an indicator link carried on the placed item. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Plain items carry no component, so linkData is null and no link is made.
        IndicatorLinkData linkData = stack.get(ModDataComponents.INDICATOR_LINK.get());
        if (!level.isClientSide && linkData != null
                && level.getBlockEntity(pos) instanceof IndicatorLightBlockEntity be) {
            LinkingHelper.finishIndicatorLink(level, pos, be, linkData, placer);
        }
    }

    /** Unlinks the light when the block is really removed. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skips piston moves and changes that stay within this block, such as VALUE going from 0
        // to 9, since both also call onRemove. Only a change to a different block unlinks.
        if (!movedByPiston && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof IndicatorLightBlockEntity be) {
            LinkingHelper.unlinkIndicator(level, be);
        }
        // super runs last because it removes the block entity, which the unlink above still reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this the state definition has no VALUE, and the setValue call in the constructor
        // would throw.
        builder.add(VALUE);
    }
}
