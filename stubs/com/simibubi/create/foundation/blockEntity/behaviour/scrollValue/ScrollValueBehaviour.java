// Host stand-in for Create's ScrollValueBehaviour: written from the mod's callers, not the real Create.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/** An int setting players scroll on a block face; setValue clamps to [min, max] and syncs. */
public class ScrollValueBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<ScrollValueBehaviour> TYPE = new BehaviourType<>("scroll_value");

    protected int value;
    private int min;
    private int max = Integer.MAX_VALUE;

    public ScrollValueBehaviour(SmartBlockEntity blockEntity) {
        super(blockEntity);
    }

    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public void setValue(int newValue) {
        newValue = Mth.clamp(newValue, min, max);
        if (newValue == value) return;
        // Unlike Create's behaviour, no value callback runs here; a change only syncs through
        // sendData.
        value = newValue;
        blockEntity.sendData();
    }

    public int getValue() {
        return value;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putInt("ScrollValue", value);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        value = tag.getInt("ScrollValue");
    }
}
