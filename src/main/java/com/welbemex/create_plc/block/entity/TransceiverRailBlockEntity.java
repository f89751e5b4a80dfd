package com.welbemex.create_plc.block.entity;

import com.welbemex.create_plc.block.TransceiverRailBlock;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Transceiver Rail: a PLC transceiver that senses the minecart riding its block
 * (cart presence, cart type, a count of carts passed).
 *
 * Output drives the block's POWERED blockstate.
 */
public class TransceiverRailBlockEntity extends PlcTransceiverBlockEntity {

    @Nullable private AbstractMinecart lastCart;
    private long lastSeenTick;
    private int cartsPassed;

    public TransceiverRailBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRANSCEIVER_RAIL.get(), pos, state);
    }

    /**
     * Cart-overlap callback. Counts a cart as passed when it is a different cart
     * than last seen, or the same one after more than a tick of absence.
     */
    public void onCartOnRail(AbstractMinecart cart) {
        // Counting uses world game time. If a cart is seen at tick 100 and again at 101, it is not
        // counted again. If it is seen again at 102 (a gap of 2, which is more than 1), it counts
        // as a new pass.
        long now = cart.level().getGameTime();
        // A new cart, or the last cart returning after an absence of more than one tick.
        if (cart != lastCart || now - lastSeenTick > 1) {
            cartsPassed++;
            setChanged();
        }
        lastCart = cart;
        lastSeenTick = now;
    }

    /** The cart currently on the rail, or null (also drops stale references). */
    @Nullable
    private AbstractMinecart currentCart() {
        if (level == null || lastCart == null) return null;
        // The cart becomes stale if it was removed or has not touched the rail since the previous
        // tick. The reference is cleared so a removed entity is not kept.
        if (lastCart.isRemoved() || level.getGameTime() - lastSeenTick > 1) {
            lastCart = null;
            return null;
        }
        return lastCart;
    }

    public boolean isCartPresent() {
        return currentCart() != null;
    }

    @Nullable
    public String getCartType() {
        AbstractMinecart cart = currentCart();
        // This is the registry key of the entity type in namespace:path form. It is null when no
        // cart is present.
        return cart != null ? BuiltInRegistries.ENTITY_TYPE.getKey(cart.getType()).toString() : null;
    }

    public int getCartsPassed() {
        return cartsPassed;
    }

    /** The block's send direction, as a lowercase name. */
    public String getSendDirection() {
        return TransceiverRailBlock.sendDirection(getBlockState()).getName();
    }

    /**
     * Sets the send direction. Returns the applied direction as a lowercase name,
     * or null if the value is not a horizontal direction or the block refuses it.
     */
    @Nullable
    public String setSendDirection(@Nullable String value) {
        // Locale.ROOT keeps lowercasing independent of the default locale. Unknown names give a
        // null direction.
        Direction direction = value == null ? null : Direction.byName(value.toLowerCase(Locale.ROOT));
        // Only horizontal directions are accepted. Up and down are rejected.
        if (level == null || direction == null || direction.getAxis().isVertical()) {
            return null;
        }
        BlockState current = getBlockState();
        BlockState updated = TransceiverRailBlock.withSendDirection(current, direction);
        if (updated == null) {
            return null;
        }
        // The block is only written when the state actually changes, which avoids needless block
        // updates.
        if (updated != current) {
            level.setBlock(worldPosition, updated, Block.UPDATE_ALL);
        }
        return direction.getName();
    }

    @Override
    @Nullable
    protected IItemHandler sensedInventory() {
        AbstractMinecart cart = currentCart();
        return cart != null ? cart.getCapability(Capabilities.ItemHandler.ENTITY) : null;
    }

    @Override
    protected BlockPos sensedPos() {
        // The tracked cart is exposed as the inventory of the block below, seen from its top face.
        return worldPosition.below();
    }

    @Override
    protected Direction sensedSide() {
        return Direction.UP;
    }

    /**
     * Direction-aware write: an endpoint value may carry a direction to drive in.
     * A null value keeps the current direction; a non-null value that is not
     * accepted as a send direction fails the write.
     */
    @Override
    public boolean writeOutput(int value, @Nullable String direction) {
        // The direction is applied first. If it is rejected, the write fails and the output value
        // is left unchanged.
        if (direction != null && setSendDirection(direction) == null) {
            return false;
        }
        setOutputValue(value);
        return true;
    }

    /** Drive the POWERED blockstate from the output value. */
    @Override
    public void setOutputValue(int value) {
        super.setOutputValue(value);
        // The value is stored on both sides, but only the server changes the blockstate.
        if (level == null || level.isClientSide) return;
        BlockState state = level.getBlockState(worldPosition);
        // Any positive value powers the block. Zero or a negative value unpowers it.
        boolean powered = getOutputValue() > 0;
        // The block at this position may no longer be a transceiver rail.
        if (state.getBlock() instanceof TransceiverRailBlock
                && state.getValue(TransceiverRailBlock.POWERED) != powered) {
            level.setBlock(worldPosition, state.setValue(TransceiverRailBlock.POWERED, powered), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag reads as 0. The tracked cart is not saved, so presence starts empty after
        // loading.
        cartsPassed = tag.getInt("CartsPassed");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("CartsPassed", cartsPassed);
    }
}
