// Host stand-in for Minecraft's Inventory: written from the mod's callers, not the real game.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 41 slots: 0-8 hotbar, 9-35 main, 36-39 armour, 40 offhand. The main hand is the
 * {@link #selected} hotbar slot.
 */
public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 40;
    private static final int MAIN_SIZE = 36;

    public final Player player;
    public int selected;

    public Inventory(Player player) {
        super(41);
        this.player = player;
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }

    /**
     * Puts the stack into the main inventory, onto matching stacks first, then into empty slots.
     * The stack shrinks by what went in; true when all of it did.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = getItem(i);
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) continue;
            int amount = Math.min(stack.getCount(), getMaxStackSize(held) - held.getCount());
            if (amount > 0) {
                held.grow(amount);
                stack.shrink(amount);
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            if (getItem(i).isEmpty()) setItem(i, stack.split(getMaxStackSize(stack)));
        }
        return stack.isEmpty();
    }

    public Component getDisplayName() {
        return Component.translatable("container.inventory");
    }
}
