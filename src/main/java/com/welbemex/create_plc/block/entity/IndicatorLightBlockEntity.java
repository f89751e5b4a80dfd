package com.welbemex.create_plc.block.entity;

import com.welbemex.create_plc.block.IndicatorLightBlock;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a {@link BlockPos} reference to the PLC this light is linked to, and the channel it shows.
 */
public class IndicatorLightBlockEntity extends BlockEntity {
    @Nullable
    private BlockPos linkedPlc;
    /**
     * -1 means no channel. It is kept at -1 whenever linkedPlc is null, as clearLink and
     * loadAdditional enforce.
     */
    private int channel = -1;

    public IndicatorLightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INDICATOR_LIGHT.get(), pos, state);
    }

    public boolean isLinked() {
        return this.linkedPlc != null;
    }

    @Nullable
    public BlockPos getLinkedPlc() {
        return this.linkedPlc;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setLink(BlockPos plcPos, int channel) {
        // Stored immutable so a mutable position passed in cannot later shift the link.
        this.linkedPlc = plcPos.immutable();
        this.channel = channel;
        this.setChanged();
        // setChanged marks the data for saving; sync pushes the new link to clients through
        // getUpdateTag.
        this.sync();
    }

    public void clearLink() {
        this.linkedPlc = null;
        this.channel = -1;
        this.setChanged();
        this.sync();
        this.setValue(0); // dim and gray out on unlink
    }

    /** Current value stored in this block's blockstate. */
    public int getValue() {
        return this.getBlockState().getValue(IndicatorLightBlock.VALUE);
    }

    public void setValue(int value) {
        int clamped = Mth.clamp(value, 0, 15);
        // Server only, only on a real change, and only while the light still stands here (an
        // unlink while it is being broken must not put it back). UPDATE_CLIENTS sends the new state
        // to clients.
        if (this.level != null && !this.level.isClientSide && this.getValue() != clamped
                && this.level.getBlockState(this.worldPosition).is(this.getBlockState().getBlock())) {
            this.level.setBlock(this.worldPosition,
                    this.getBlockState().setValue(IndicatorLightBlock.VALUE, clamped), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Value → tint. 0 or less is gray; otherwise the dye color at that index, clamped to the dye range.
     */
    public static int colorFor(int value) {
        if (value <= 0) return 0x404040; // off = gray
        DyeColor[] colors = DyeColor.values();
        // Positive values never map to index 0; e.g. 20 clamps to index 15, the last of the 16
        // dyes.
        int index = Mth.clamp(value, 1, colors.length - 1);
        return colors[index].getTextureDiffuseColor();
    }

    private void sync() {
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing PlcPos means unlinked; both fields are reset so a reload never keeps a stale
        // link.
        if (tag.contains("PlcPos")) {
            this.linkedPlc = BlockPos.of(tag.getLong("PlcPos"));
            this.channel = tag.getInt("Channel");
        } else {
            this.linkedPlc = null;
            this.channel = -1;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.linkedPlc != null) {
            tag.putLong("PlcPos", this.linkedPlc.asLong());
            tag.putInt("Channel", this.channel);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved data so clients also know the link and channel.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
