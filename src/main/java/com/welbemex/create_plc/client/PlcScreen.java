package com.welbemex.create_plc.client;

import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.item.ModDataComponents;
import com.welbemex.create_plc.item.UsbProgramRef;
import com.welbemex.create_plc.menu.PlcMenu;
import com.welbemex.create_plc.network.PlcActionPayload;

import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The PLC screen menu. All feature buttons live here; the "Edit Program"
 * button leads one screen deeper to {@link PlcEditScreen}.
 */
@OnlyIn(Dist.CLIENT)
public class PlcScreen extends AbstractContainerScreen<PlcMenu> {
   private static final int W = 186;
   private static final int H = 188;

   public PlcScreen(PlcMenu menu, Inventory inventory, Component title) {
      super(menu, inventory, title);
      this.imageWidth = W;
      this.imageHeight = H;
      this.inventoryLabelX = 12;
      this.inventoryLabelY = 93;
   }

   /**
    * Returns null when no level is loaded or the block at the menu position is not a PLC block
    * entity. Every caller must handle null.
    */
   private PlcBlockEntity plc() {
      return this.minecraft.level != null
            && this.minecraft.level.getBlockEntity(this.menu.getPos()) instanceof PlcBlockEntity be
            ? be : null;
   }

   @Override
   protected void init() {
      super.init();
      int x = this.leftPos + 8;
      int w = this.imageWidth - 16;       // 170, the whole row
      int half = (w - 4) / 2;             // two 83px buttons side by side

      // ---------- row 1: full-width editor launcher ----------
      this.addRenderableWidget(
         Button.builder(Component.translatable("screen.create_plc.plc.edit_program"),
                 b -> this.send(PlcActionPayload.Action.EDIT, true))
            .bounds(x, this.topPos + 18, w, 20)
            .build()
      );

      // ---------- row 2: device list + status ----------
      this.addRenderableWidget(
         Button.builder(Component.translatable("screen.create_plc.plc.device_list"),
                 b -> this.openChild(plc -> new PlcDeviceListScreen(this.menu.getPos(), plc.getLinkedDevices())))
            .bounds(x, this.topPos + 40, half, 20)
            .build()
      );
      // The status screen receives a snapshot of running, throttle override and mode taken at
      // click time. It does not track later changes.
      this.addRenderableWidget(
         Button.builder(Component.translatable("screen.create_plc.plc.status_button"),
                 b -> this.openChild(plc -> new PlcStatusScreen(this.menu.getPos(),
                       plc.isRunning(), plc.getTickThrottleOverride(), plc.isNodeMode())))
            .bounds(x + w - half, this.topPos + 40, half, 20)
            .build()
      );

      // ---------- row 3: USB Load / USB Save ----------
      // The buttons start just right of the USB socket outlined by renderBg.
      int usbButtonX = this.leftPos + 12 + 22;                     // x = 34
      int rightEdge  = this.leftPos + this.imageWidth - 8;         // x = 178
      int bw = (rightEdge - usbButtonX - 4) / 2;                   // (144-4)/2 = 70

      this.addRenderableWidget(
         Button.builder(Component.translatable("screen.create_plc.plc.usb_load"),
                 b -> this.send(PlcActionPayload.Action.USB_LOAD, false))
            .bounds(usbButtonX, this.topPos + 66 - 2, bw, 20)
            .tooltip(Tooltip.create(Component.translatable("screen.create_plc.plc.usb_load_tip")))
            .build()
      );
      this.addRenderableWidget(
         Button.builder(Component.translatable("screen.create_plc.plc.usb_save"),
                 b -> this.send(PlcActionPayload.Action.USB_SAVE, false))
            .bounds(usbButtonX + bw + 4, this.topPos + 66 - 2, bw, 20)
            .tooltip(Tooltip.create(Component.translatable("screen.create_plc.plc.usb_save_tip")))
            .build()
      );
   }

   /** Sends a menu action to the server; optionally closes this (container) screen. */
   private void send(PlcActionPayload.Action action, boolean close) {
      // Only EDIT closes the container. The USB actions keep the menu open, so the stick slot and
      // its summary stay visible.
      if (close) {
         this.minecraft.player.closeContainer();
      }
      PacketDistributor.sendToServer(new PlcActionPayload(this.menu.getPos(), action));
   }

   /**
    * Closes this container screen and opens the screen built by {@code child}
    * from the block entity's synced state. Does nothing if the PLC block
    * entity is not available.
    */
   private void openChild(Function<PlcBlockEntity, Screen> child) {
      PlcBlockEntity plc = this.plc();
      if (plc == null) return;
      // The child is built before closing, because closeContainer clears the current screen.
      // setScreen has to come after it, or the child would be replaced by no screen.
      Screen next = child.apply(plc);
      this.minecraft.player.closeContainer();
      this.minecraft.setScreen(next);
   }

   @Override
   protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
      GuiPanel.draw(g, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
      // Frames behind every menu slot.
      for (Slot slot : this.menu.slots) {
         // Each slot gets an 18x18 frame starting 1 px up and left of the 16x16 item area. The
         // dark 17x17 fill leaves a light edge on the right and bottom.
         int sx = this.leftPos + slot.x - 1;
         int sy = this.topPos + slot.y - 1;
         g.fill(sx, sy, sx + 18, sy + 18, 0xFF8B8B8B);
         g.fill(sx, sy, sx + 17, sy + 17, 0xFF373737);
         g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF1E1E1E);
      }
      // Outline around the USB stick socket.
      int ux = this.leftPos + 12 - 2;
      int uy = this.topPos + 66 - 2;
      g.renderOutline(ux, uy, SOCKET_SIZE, SOCKET_SIZE, 0xFFE6B450);
   }

   // Size of the USB socket outline.
   private static final int SOCKET_SIZE = 20;

   @Override
   protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
      // Title (left), mode indicator (right).
      g.drawString(this.font, this.title, 8, 6, 0xFFFFFFFF, false);
      PlcBlockEntity plc = this.plc();
      if (plc != null) {
         Component mode = Component.translatable(plc.isNodeMode()
               ? "screen.create_plc.plc.mode_nodes" : "screen.create_plc.plc.mode_lua");
         // Label coordinates are relative to the GUI origin, and 178 is imageWidth - 8. The mode
         // text is right-aligned to the same edge as the buttons.
         g.drawString(this.font, mode, 178 - this.font.width(mode), 6, 0xFF9FB4D8, false);
      }

      // USB info line: what the stick in the socket holds.
      g.drawString(this.font, this.stickSummary(), 8, 88, 0xFFA0A0A0, false);

      g.drawString(this.font, this.playerInventoryTitle,
            this.inventoryLabelX, this.inventoryLabelY, 0xFFA0A0A0, false);
   }

   /** Text summary of the stick in slot 0, or "no stick". */
   private Component stickSummary() {
      // Slot 0 is the stick socket. A ref component is checked first; a stick with only the older
      // program or graph components reports usb_old.
      ItemStack stick = this.menu.getSlot(0).getItem();
      if (stick.isEmpty()) {
         return Component.translatable("screen.create_plc.plc.usb_none");
      }
      UsbProgramRef ref = stick.get(ModDataComponents.USB_PROGRAM_REF.get());
      if (ref != null) {
         return Component.translatable(ref.nodes()
               ? "tooltip.create_plc.usb_nodes" : "tooltip.create_plc.usb_program", ref.size());
      }
      if (stick.has(ModDataComponents.USB_PROGRAM.get()) || stick.has(ModDataComponents.USB_NODE_GRAPH.get())) {
         return Component.translatable("screen.create_plc.plc.usb_old");
      }
      return Component.translatable("tooltip.create_plc.usb_blank");
   }

   @Override
   public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      super.render(g, mouseX, mouseY, partialTick);
      // Called after super.render so item tooltips appear over everything else.
      this.renderTooltip(g, mouseX, mouseY);
   }

   @Override
   public boolean isPauseScreen() {
      return false;
   }
}
