// Host stand-in for Create's CreativeMotorBlockEntity: written from the mod's callers, not the real Create.
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The stand-in's one Create block entity: a motor whose speed (rpm, -256..256, start 16) follows
 * its kinetic scroll value, on a network of settable stress and capacity, with a filter slot.
 * Saves "Speed", "Network" {Stress, Capacity} and "Filter".
 */
public class CreativeMotorBlockEntity extends SmartBlockEntity {
    private KineticScrollValueBehaviour generatedSpeed;
    private FilteringBehaviour filtering;
    private float stress;
    private float capacity;

    public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        generatedSpeed = new KineticScrollValueBehaviour(this);
        generatedSpeed.between(-256, 256).setValue(16);
        filtering = new FilteringBehaviour(this);
        behaviours.add(generatedSpeed);
        behaviours.add(filtering);
    }

    public float getSpeed() {
        return generatedSpeed.getValue();
    }

    /** Stand-in: sets the stress on and capacity of the motor's network (stress units). */
    public void setNetwork(float stress, float capacity) {
        this.stress = stress;
        this.capacity = capacity;
        sendData();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("Speed", getSpeed());
        CompoundTag network = new CompoundTag();
        network.putFloat("Stress", stress);
        network.putFloat("Capacity", capacity);
        tag.put("Network", network);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        CompoundTag network = tag.getCompound("Network");
        stress = network.getFloat("Stress");
        capacity = network.getFloat("Capacity");
    }
}
