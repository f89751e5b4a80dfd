// Host stand-in for Minecraft's AbstractContainerScreen: written from the mod's callers, not the real game.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

/**
 * A screen over a container menu, its image centred on the screen ({@link #leftPos},
 * {@link #topPos}). Slots and items draw nothing (item tooltips draw their text). A click that no widget takes acts on the slot
 * under the mouse (16x16 at the slot's x/y inside the image; Shift: quick move), or outside the
 * image on slot -999, through the player's clickSlot (client menu, server menu, then sync).
 * Labels are drawn relative to the image's top-left corner.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {

    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = this.imageHeight - 94;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = playerInventory.getDisplayName();
    }

    public T getMenu() {
        return this.menu;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(this.leftPos, this.topPos, 0);
        renderLabels(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popPose();
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
    }

    /** Draws the tooltip lines of the item in the slot under the mouse, if any. */
    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Slot slot = findSlot(mouseX, mouseY);
        if (slot != null && slot.hasItem()) {
            List<Component> lines = slot.getItem().getTooltipLines(Item.TooltipContext.EMPTY, this.minecraft.player, TooltipFlag.NORMAL);
            guiGraphics.renderTooltip(this.font, lines.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = findSlot(mouseX, mouseY);
        if (slot != null) {
            slotClicked(slot, this.menu.slots.indexOf(slot), button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        } else if (mouseX < this.leftPos || mouseY < this.topPos
                || mouseX >= this.leftPos + this.imageWidth || mouseY >= this.topPos + this.imageHeight) {
            slotClicked(null, -999, button, ClickType.PICKUP);
        }
        return true;
    }

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : this.menu.slots) {
            double x = mouseX - this.leftPos - slot.x;
            double y = mouseY - this.topPos - slot.y;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }

    /** Runs the click on the client menu, then the server's, then syncs the client (items' LocalPlayer.clickSlot). */
    protected void slotClicked(@Nullable Slot slot, int slotId, int mouseButton, ClickType type) {
        this.minecraft.player.clickSlot(slotId, mouseButton, type);
    }

    /** Closes the menu on both sides (which also closes this screen). */
    @Override
    public void onClose() {
        this.minecraft.player.closeContainer();
        super.onClose();
    }
}
