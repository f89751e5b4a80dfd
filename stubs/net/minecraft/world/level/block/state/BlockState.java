// Host stand-in for Minecraft's BlockState: written from the mod's callers, not the real game.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a block; shared, so compare with ==. Forwards the behaviour calls to its block. */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    private BlockBehaviour behaviour() {
        return owner;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    /**
     * Only Blocks.AIR counts as air in this stub, whereas the game also treats cave air and void
     * air as air.
     */
    public boolean isAir() {
        return owner == Blocks.AIR;
    }

    /** Whether placing a block here replaces this one (only air in the stand-in). */
    public boolean canBeReplaced() {
        return isAir();
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    /** Full solid blocks pass strong power on as weak power. */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        // Here the answer is just the noOcclusion flag, and level and pos are ignored. By default
        // the game instead asks whether the collision shape is a full block, and Properties can
        // replace that test.
        return owner.properties().canOcclude;
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return behaviour().useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                                           BlockHitResult hitResult) {
        return behaviour().useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        behaviour().onRemove(this, level, pos, newState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                      boolean movedByPiston) {
        behaviour().neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    public boolean isSignalSource() {
        return behaviour().isSignalSource(this);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return behaviour().getSignal(this, level, pos, direction);
    }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return behaviour().getDirectSignal(this, level, pos, direction);
    }

    public boolean hasAnalogOutputSignal() {
        return behaviour().hasAnalogOutputSignal(this);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos) {
        return behaviour().getAnalogOutputSignal(this, level, pos);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return behaviour().getShape(this, level, pos, CollisionContext.empty());
    }

    public BlockState rotate(Rotation rotation) {
        return behaviour().rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return behaviour().mirror(this, mirror);
    }
}
