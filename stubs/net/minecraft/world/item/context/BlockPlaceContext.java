// Host stand-in for Minecraft's BlockPlaceContext: written from the mod's callers, not the real game.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/**
 * A use that places a block: in the clicked block if it can be replaced (air), else in the block
 * next to the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).canBeReplaced();
        this.relativePos = context.getClickedPos().relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    /** Whether the target block can take the new block. */
    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }
}
