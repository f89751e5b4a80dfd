package com.welbemex.create_plc;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import start.Start;

import java.nio.file.Path;

/** What the tests do as a player in the start's world. */
public final class Play {
    private Play() {
    }

    /** Boots the start's world with the player standing south of the origin, looking north. */
    public static Start boot(Path dir) {
        Start w = Start.boot(dir);
        w.serverPlayer().setPos(0.5, 65, 3.5);
        w.serverPlayer().setYRot(180);
        w.clientPlayer().syncFromServer();
        return w;
    }

    /** Puts the item in the player's main hand. */
    public static void hold(Start w, Item item) {
        w.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        w.clientPlayer().syncFromServer();
    }

    /** Places the held block item on top of a fresh stone block at {@code ground}; gives the new position. */
    public static BlockPos placeOnStone(Start w, Item item, BlockPos ground) {
        w.serverLevel().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        hold(w, item);
        w.clientPlayer().useItemOn(ground, Direction.UP);
        return ground.above();
    }

    /** Right-clicks the block with an empty hand. */
    public static void rightClick(Start w, BlockPos pos) {
        hold(w, Items.AIR);
        w.clientPlayer().useItemOn(pos, Direction.UP);
    }

    /** Sneak-uses the item on the PLC to link it, then places it on top of a fresh stone block at {@code ground}. */
    public static BlockPos linkOnStone(Start w, Item item, BlockPos plc, BlockPos ground) {
        hold(w, item);
        w.serverPlayer().setShiftKeyDown(true);
        w.clientPlayer().syncFromServer();
        w.clientPlayer().useItemOn(plc, Direction.UP);
        w.serverPlayer().setShiftKeyDown(false);
        w.serverLevel().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        w.clientPlayer().syncFromServer();
        w.clientPlayer().useItemOn(ground, Direction.UP);
        return ground.above();
    }

    public static void ticks(Start w, int n) {
        for (int i = 0; i < n; i++) w.server().tick();
    }
}
