// Host stand-in for Minecraft's Player: written from the mod's callers, not the real game.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: name, inventory and hands, sneaking, the open menu, and (stand-in) the chat and
 * action-bar messages it was shown, kept for reading.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /** The open menu, or null when none is open (stand-in: the game keeps the inventory menu here). */
    @Nullable
    public AbstractContainerMenu containerMenu;
    private boolean shiftKeyDown;
    private final List<Component> chatMessages = new ArrayList<>();
    @Nullable
    private Component actionBarMessage;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    /** The player's name as given at creation. */
    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Drops the stack at the player's feet as an item entity. */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack.copy());
        level().addFreshEntity(entity);
        return entity;
    }

    /** Shows a message in chat, or on the action bar when {@code actionBar} is true. */
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            actionBarMessage = message;
        } else {
            chatMessages.add(message);
        }
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** Stand-in: every chat message shown to this player, oldest first. */
    public List<Component> getChatMessages() {
        return chatMessages;
    }

    /** Stand-in: the last action-bar message shown to this player, or null. */
    @Nullable
    public Component getActionBarMessage() {
        return actionBarMessage;
    }

    /** Closes the open menu. */
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }
}
