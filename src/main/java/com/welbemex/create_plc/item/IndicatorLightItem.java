/*
 * Block item for the indicator light that keeps normal placement, but when a sneaking player uses
 * it on a block whose entity is a PlcBlockEntity it links instead of placing. The server calls
 * LinkingHelper.linkIndicatorToPlc and shows the returned message, while the client only reports
 * success.
 */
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
 * The Indicator Light. Places the light block normally; shift right-click a PLC
 * to link this light to that PLC.
 */
public class IndicatorLightItem extends BlockItem {

    public IndicatorLightItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx) {
        Player player = ctx.getPlayer();
        Level level = ctx.getLevel();

        if (player != null && player.isShiftKeyDown()
                && level.getBlockEntity(ctx.getClickedPos()) instanceof PlcBlockEntity plcBe) {
            if (!level.isClientSide) {
                Component msg = LinkingHelper.linkIndicatorToPlc(
                        player, ctx.getHand(), ctx.getClickedPos(), plcBe);
                player.displayClientMessage(msg, false);
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the use ends
            // here on both sides instead of going on to placement.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // PASS lets the normal BlockItem placement run.
        return InteractionResult.PASS;
    }
}
