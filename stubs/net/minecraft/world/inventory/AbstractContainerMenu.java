// Host stand-in for Minecraft's AbstractContainerMenu: written from the mod's callers, not the real game.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * A menu: slots over containers plus the stack carried by the mouse. The server's menu is the
 * real one; its client copy (stand-in field {@link #clientCopy}) is brought up to date by
 * {@link #broadcastChanges()}.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    /** Stand-in: the client's copy of this server menu, set by ServerPlayer.openMenu. */
    @Nullable
    public AbstractContainerMenu clientCopy;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** True while the block at the access position is still {@code block} and the player is within 8 blocks. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /** Called when the menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.spawnAtLocation(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * A mouse click on slot {@code slotId} (-999 = outside the window). PICKUP: button 0 takes,
     * places or swaps the whole stack, button 1 takes half or places one. QUICK_MOVE runs
     * quickMoveStack until it moves nothing more.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && slot.hasItem() && slot.getItem().getItem() == moved.getItem()) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        if (clickType != ClickType.PICKUP) return;
        if (slotId == -999) {
            if (carried.isEmpty()) return;
            ItemStack dropped = button == 0 ? carried : carried.split(1);
            if (button == 0) carried = ItemStack.EMPTY;
            player.spawnAtLocation(dropped);
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (carried.isEmpty() || !slot.mayPlace(carried)) return;
            int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
            slot.set(carried.split(amount));
        } else if (carried.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            carried = slot.remove(amount);
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            if (!slot.mayPlace(carried)) return;
            int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
            int amount = Math.min(room, button == 0 ? carried.getCount() : 1);
            if (amount <= 0) return;
            carried.shrink(amount);
            inSlot.grow(amount);
            slot.setChanged();
        } else if (slot.mayPlace(carried) && slot.mayPickup(player)
                && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack old = inSlot;
            slot.set(carried);
            carried = old;
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /**
     * Moves {@code stack} into slots [start, end): first onto matching stacks, then into the first
     * empty slot that takes it. Returns whether anything moved; {@code stack} shrinks by what moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.getItem();
                if (target.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target)) continue;
                int room = slot.getMaxStackSize(target) - target.getCount();
                if (room <= 0) continue;
                int amount = Math.min(room, stack.getCount());
                stack.shrink(amount);
                target.grow(amount);
                slot.setChanged();
                moved = true;
            }
        }
        if (!stack.isEmpty()) {
            for (int k = 0; k < end - start; k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                if (slot.hasItem() || !slot.mayPlace(stack)) continue;
                slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }

    /** Brings the client copy's slots and carried stack up to this (server) menu's state. */
    public void broadcastChanges() {
        AbstractContainerMenu client = clientCopy;
        if (client == null) return;
        for (int i = 0; i < slots.size() && i < client.slots.size(); i++) {
            ItemStack server = slots.get(i).getItem();
            if (!ItemStack.matches(server, client.slots.get(i).getItem())) {
                client.slots.get(i).set(server.copy());
            }
        }
        if (!ItemStack.matches(carried, client.carried)) {
            client.carried = carried.copy();
        }
    }
}
