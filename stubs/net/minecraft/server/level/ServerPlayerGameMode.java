// Host stand-in for Minecraft's ServerPlayerGameMode: written from the mod's callers, not the real game.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** How a server player's clicks act on the world: using an item on a block, breaking a block. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hit) {
        return use(player, level, stack, hand, hit);
    }

    /** Breaks the block: it becomes air (its onRemove runs through setBlock). */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Stand-in, shared with the client's prediction: the item's onItemUseFirst; then, unless the
     * player sneaks holding an item, the block's useItemOn and (main hand, when it passes to the
     * default) useWithoutItem; then the item's useOn.
     */
    public static InteractionResult use(Player player, Level level, ItemStack stack, InteractionHand hand,
                                        BlockHitResult hit) {
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult first = stack.onItemUseFirst(context);
        if (first != InteractionResult.PASS) return first;
        boolean holdsItem = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isShiftKeyDown() && holdsItem)) {
            BlockState state = level.getBlockState(hit.getBlockPos());
            ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }
}
