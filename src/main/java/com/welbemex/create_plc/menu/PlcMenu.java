package com.welbemex.create_plc.menu;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.item.UsbStickItem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The PLC's menu: the USB socket (slot 0) and the player's inventory below it. */
public class PlcMenu extends AbstractContainerMenu {
    private static final int SOCKET = 0;
    private static final int PLAYER_START = 1;

    private final BlockPos pos;
    private final ContainerLevelAccess access;

    public PlcMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.PLC.get(), containerId);
        this.pos = pos;
        this.access = ContainerLevelAccess.create(inventory.player.level(), pos);
        // On the server the socket is the PLC's own slot; the client mirrors it in a fresh one.
        Container socket = inventory.player.level().getBlockEntity(pos) instanceof PlcBlockEntity plc
                && !inventory.player.level().isClientSide ? plc.getUsbSlot() : new SimpleContainer(1);
        addSlot(new Slot(socket, 0, 12, 66) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof UsbStickItem;
            }
        });
        // The inventory label is drawn at y 93; its three rows start below it, then the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, 12 + col * 18, 104 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 12 + col * 18, 162));
        }
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Shift-click moves a stick into the socket, and anything in the socket back to the inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index == SOCKET
                ? moveItemStackTo(stack, PLAYER_START, slots.size(), true)
                : moveItemStackTo(stack, SOCKET, PLAYER_START, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, CreatePlcMod.PLC_BLOCK.get());
    }
}
