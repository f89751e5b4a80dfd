package com.welbemex.create_plc.block;

import com.welbemex.create_plc.block.entity.IndicatorLightBlockEntity;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.block.entity.PlcTransceiverBlockEntity;
import com.welbemex.create_plc.item.IndicatorLinkData;
import com.welbemex.create_plc.item.ModDataComponents;
import com.welbemex.create_plc.item.TransceiverLinkData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Static link bookkeeping shared by items and blocks: a held item carries a (plcPos, channel,
 * token) reservation, which the PLC confirms once the block is placed.
 */
public final class LinkingHelper {

    private LinkingHelper() {}

    /**
     * Links {@code player}'s held transceiver item to the PLC at {@code plcPos}.
     *
     * <p>If the item already holds a live reservation on the same PLC, nothing changes and an
     * "already linked" message is returned. Otherwise any reservation on a previous PLC is released
     * and a fresh channel is reserved on this one.
     *
     * @return the message to show to the player
     */
    public static Component linkItemToPlc(
            Player player, InteractionHand hand, BlockPos plcPos, PlcBlockEntity plc) {

        ItemStack stack = player.getItemInHand(hand);
        TransceiverLinkData cur = stack.get(ModDataComponents.TRANSCEIVER_LINK.get());

        if (cur != null
                && cur.plcPos().equals(plcPos)
                && plc.holdsTransceiverReservation(cur.channel(), cur.token())) {
            // Same live PLC and same reservation: idempotent link.
            return Component.translatable("message.create_plc.already_linked", cur.channel());
        }

        // The capacity check comes before the old reservation is released, so a full target leaves
        // the existing link intact.
        if (!plc.hasFreeChannel()) return Component.translatable("message.create_plc.plc_full");

        // Release the old PLC's reservation before linking to the new one.
        if (cur != null) {
            // Only block entities currently present at that position are checked; if the old PLC
            // is gone, nothing is released.
            var oldBe = player.level().getBlockEntity(cur.plcPos());
            if (oldBe instanceof PlcBlockEntity oldPlc) {
                oldPlc.releaseTransceiverReservation(cur.channel(), cur.token());
            }
        }

        PlcBlockEntity.ChannelReservation reservation = plc.reserveChannel();
        int channel = reservation.channel();

        // The carried item stores a reservation token, not yet confirmed.
        ItemStack newStack = stack.copyWithCount(1);
        newStack.set(ModDataComponents.TRANSCEIVER_LINK.get(),
                new TransceiverLinkData(plcPos, channel, reservation.token()));

        if (stack.getCount() > 1) {
            stack.shrink(1);
            // If the inventory is full, the linked copy is dropped at the player rather than lost.
            if (!player.getInventory().add(newStack)) player.spawnAtLocation(newStack);
        } else {
            player.setItemInHand(hand, newStack);
        }

        return Component.translatable("message.create_plc.link_success",
                channel, plcPos.getX(), plcPos.getY(), plcPos.getZ());
    }

    /**
     * Unlinks {@code be} from its PLC, freeing the channel.
     */
    public static void unlinkTransceiver(Level level, PlcTransceiverBlockEntity be) {
        BlockPos plcPos = be.getLinkedPlc();
        if (plcPos != null) {
            var plcBe = level.getBlockEntity(plcPos);
            if (plcBe instanceof PlcBlockEntity plc) {
                // Only free the channel if THIS transceiver owns it.
                plc.unlinkChannel(be.getChannel(), be.getBlockPos());
            }
        }
        // The link is cleared on this block even when the PLC is missing or owned by another
        // block, so it never keeps a stale reference.
        be.clearLink();
    }

    /**
     * Links {@code player}'s held indicator light item to the PLC at {@code plcPos}.
     *
     * <p>Same logic as {@link #linkItemToPlc} but for the {@code INDICATOR_LINK} DataComponent.
     */
    public static Component linkIndicatorToPlc(
            Player player, InteractionHand hand, BlockPos plcPos, PlcBlockEntity plc) {
        var stack = player.getItemInHand(hand);
        var cur = stack.get(ModDataComponents.INDICATOR_LINK.get());

        if (cur != null
                && cur.plcPos().equals(plcPos)
                && plc.holdsIndicatorReservation(cur.channel(), cur.token())) {
            // Same live PLC and same reservation: idempotent link.
            return Component.translatable("message.create_plc.already_linked", cur.channel());
        }

        // Checks the indicator channel pool, which is separate from the transceiver pool, so one
        // can be full while the other has room.
        if (!plc.hasFreeIndicatorChannel()) return Component.translatable("message.create_plc.plc_full");

        // Release the old PLC's reservation before linking to the new one.
        if (cur != null) {
            var oldBe = player.level().getBlockEntity(cur.plcPos());
            if (oldBe instanceof PlcBlockEntity oldPlc) {
                oldPlc.releaseIndicatorReservation(cur.channel(), cur.token());
            }
        }

        var reservation = plc.reserveIndicatorChannel();
        int channel = reservation.channel();

        var newStack = stack.copyWithCount(1);
        newStack.set(ModDataComponents.INDICATOR_LINK.get(),
                new IndicatorLinkData(plcPos, channel, reservation.token()));

        if (stack.getCount() > 1) {
            stack.shrink(1);
            if (!player.getInventory().add(newStack)) player.spawnAtLocation(newStack);
        } else {
            player.setItemInHand(hand, newStack);
        }

        return Component.translatable("message.create_plc.link_success",
                channel, plcPos.getX(), plcPos.getY(), plcPos.getZ());
    }

    /**
     * Unlinks {@code be} from its PLC, freeing the channel.
     */
    public static void unlinkIndicator(Level level, IndicatorLightBlockEntity be) {
        BlockPos plcPos = be.getLinkedPlc();
        if (plcPos != null) {
            var plcBe = level.getBlockEntity(plcPos);
            if (plcBe instanceof PlcBlockEntity plc) {
                // Only free the channel if THIS indicator owns it.
                plc.unlinkIndicatorChannel(be.getChannel(), be.getBlockPos());
            }
        }
        be.clearLink();
    }

    /**
     * Completes a transceiver link at placement time. Tries to {@code confirmTransceiverPosition}
     * the saved {@code (channel, token)}. On success the channel is kept. On failure a fresh
     * channel is reserved and confirmed, and the player is told.
     */
    public static void finishTransceiverLink(
            Level level, BlockPos pos, PlcTransceiverBlockEntity be,
            TransceiverLinkData data,
            @Nullable LivingEntity placer) {
        var plcBe = level.getBlockEntity(data.plcPos());
        // If no PLC is found at the stored position, the block is left unlinked and the placer
        // gets no message.
        if (!(plcBe instanceof PlcBlockEntity plc)) return;

        // The token proves that this item's reservation is still the live one; a stale token fails
        // even when the channel number matches.
        if (plc.confirmTransceiverPosition(data.channel(), data.token(), pos)) {
            // Fast path: same PLC, same token, channel still reserved → keep channel.
            be.setLink(data.plcPos(), data.channel());
        } else {
            // Slow path: lost the reservation → re-reserve and confirm under a new token.
            var fresh = plc.reserveChannel();
            // The null check covers reserveChannel finding no free channel, for example when the
            // PLC filled up after the item was linked.
            if (fresh != null && plc.confirmTransceiverPosition(fresh.channel(), fresh.token(), pos)) {
                be.setLink(data.plcPos(), fresh.channel());
                // Both the old and new channel numbers are reported because Lua code addressing
                // the old channel will no longer reach this block.
                tell(placer, Component.translatable("message.create_plc.relinked_on_placement",
                        data.channel(), fresh.channel()));
            } else {
                tell(placer, Component.translatable("message.create_plc.placed_unlinked"));
            }
        }
    }

    /**
     * Completes an indicator link at placement time. Same logic as
     * {@link #finishTransceiverLink} for the {@code INDICATOR_LINK} component.
     */
    public static void finishIndicatorLink(
            Level level, BlockPos pos, IndicatorLightBlockEntity be,
            IndicatorLinkData data,
            @Nullable LivingEntity placer) {
        var plcBe = level.getBlockEntity(data.plcPos());
        // As with transceivers, a missing PLC at the stored position leaves the block unlinked
        // without a message.
        if (!(plcBe instanceof PlcBlockEntity plc)) return;

        if (plc.confirmIndicatorPosition(data.channel(), data.token(), pos)) {
            be.setLink(data.plcPos(), data.channel());
        } else {
            var fresh = plc.reserveIndicatorChannel();
            // The null check covers a full indicator pool at placement time.
            if (fresh != null && plc.confirmIndicatorPosition(fresh.channel(), fresh.token(), pos)) {
                be.setLink(data.plcPos(), fresh.channel());
                tell(placer, Component.translatable("message.create_plc.relinked_on_placement",
                        data.channel(), fresh.channel()));
            } else {
                tell(placer, Component.translatable("message.create_plc.placed_unlinked"));
            }
        }
    }

    /** Sends a message to the placer if it is a player. */
    private static void tell(@Nullable LivingEntity placer,
                             Component message) {
        // Non-player placers, such as mobs or automated placement, get no message.
        if (placer instanceof Player player) {
            player.displayClientMessage(message, false);
        }
    }
}
