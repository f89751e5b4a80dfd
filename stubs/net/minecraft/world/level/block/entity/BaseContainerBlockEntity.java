// Host stand-in for Minecraft's BaseContainerBlockEntity: written from the mod's callers, not the real game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A block entity with item slots, exposed as an item handler (the host's item capability answers with it). */
public abstract class BaseContainerBlockEntity extends BlockEntity {
    private final ItemStackHandler items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ItemStackHandler(size) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
    }

    /** Stand-in: the slots, as the item-handler capability gives them. */
    public ItemStackHandler getItemHandler() {
        return items;
    }

    /** The comparator reading: 0 when empty, else 1 + 14 × the average fill of the slots. */
    public int getRedstoneSignal() {
        float fill = 0;
        boolean any = false;
        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                fill += (float) stack.getCount() / Math.min(items.getSlotLimit(slot), stack.getMaxStackSize());
                any = true;
            }
        }
        return any ? (int) Math.floor(fill / items.getSlots() * 14.0f) + 1 : 0;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("Items"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
    }
}
