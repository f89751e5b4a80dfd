// Host stand-in for Minecraft's Inventory: written from the mod's callers, not the real game.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 41 slots: 0-8 hotbar, 9-35 main, 36-39 armour, 40 offhand. The main hand is the
 * {@link #selected} hotbar slot.
 */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    private static final int MAIN_SIZE = 36;

    public final Player player;
    public int selected;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        clearContent();
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    /**
     * Puts the stack into the main inventory, onto matching stacks first, then into empty slots.
     * The stack shrinks by what went in; true when all of it did.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = items[i];
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) continue;
            int amount = Math.min(stack.getCount(), getMaxStackSize(held) - held.getCount());
            if (amount > 0) {
                held.grow(amount);
                stack.shrink(amount);
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) items[i] = stack.split(getMaxStackSize(stack));
        }
        return stack.isEmpty();
    }

    public Component getDisplayName() {
        return Component.translatable("container.inventory");
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) items[slot] = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        items[slot] = ItemStack.EMPTY;
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }
}
