package com.welbemex.create_plc.item;

import com.welbemex.create_plc.block.LinkingHelper;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The PLC Transceiver. Places the block normally; shift right-click a PLC to
 * link this item to that PLC.
 */
public class PlcTransceiverItem extends BlockItem {

    public PlcTransceiverItem(Block block, Item.Properties props) {
        super(block, props);
    }

    // Linking happens on the server only; both sides return the same sided result.
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx) {
        Player player = ctx.getPlayer();
        Level level = ctx.getLevel();

        // A sneaking player on a PLC block entity links the item; anything else passes so the
        // block places normally.
        if (player != null && player.isShiftKeyDown()
                && level.getBlockEntity(ctx.getClickedPos()) instanceof PlcBlockEntity plcBe) {
            if (!level.isClientSide) {
                Component msg = LinkingHelper.linkItemToPlc(
                        player, ctx.getHand(), ctx.getClickedPos(), plcBe);
                player.displayClientMessage(msg, false);
            }
            // CONSUME on the server and SUCCESS on the client keep the click from also placing the
            // transceiver.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }
}
