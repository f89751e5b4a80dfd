/*
 * Shows a read-only scrolling list of the linked devices passed in at construction. Each entry
 * becomes one translated line with its channel, kind and block coordinates. init lays out the
 * panel and the list area between listTop and listBottom. The wheel, a click on the scroll track
 * and a drag all write scrollAmount, kept between 0 and maxScroll, and render uses it to shift the
 * rows. Closing hands control back to the PLC screen for the stored position.
 */
package com.welbemex.create_plc.client;

import com.welbemex.create_plc.block.entity.LinkedDeviceEntry;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * List of every device the PLC is currently linked to, reached from the
 * "Device list" button on {@link PlcScreen}. A plain scrolling list of
 * channel, device kind and position lines with a Back button that returns to
 * the PLC screen menu.
 */
@OnlyIn(Dist.CLIENT)
public class PlcDeviceListScreen extends Screen {
   /** The panel's inset from every screen edge. */
   private static final int MARGIN = 40;
   /**
    * Pixel height of one row; contentHeight and the wheel step both scale by it.
    */
   private static final int LINE_HEIGHT = 14;
   private final BlockPos pos;
   /**
    * The list handed in by the caller; the screen only reads it and does not refresh it while
    * open.
    */
   private final List<LinkedDeviceEntry> devices;
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;
   /**
    * Vertical bounds of the scrolled region: 26 pixels below the panel top and 30 above its
    * bottom, which leaves room for the title and the Back button.
    */
   private int listTop;
   private int listBottom;
   /**
    * Pixel offset of the first row above listTop, kept between 0 and maxScroll.
    */
   private double scrollAmount;
   /**
    * Set only by a left click on the track and cleared only on a left release, so drag events move
    * the list only in between.
    */
   private boolean draggingScrollbar;

   public PlcDeviceListScreen(BlockPos pos, List<LinkedDeviceEntry> devices) {
      super(Component.translatable("screen.create_plc.plc.device_list"));
      this.pos = pos;
      this.devices = devices;
   }

   @Override
   protected void init() {
      this.panelX = MARGIN;
      this.panelY = MARGIN;
      this.panelWidth = this.width - MARGIN * 2;
      this.panelHeight = this.height - MARGIN * 2;
      // With a 240-high screen the panel is 160 high, so the list spans 160 - 56 = 104 pixels.
      this.listTop = this.panelY + 26;
      this.listBottom = this.panelY + this.panelHeight - 30;
      // A resize can shrink maxScroll below the current scroll, so it is clamped again.
      this.scrollAmount = Mth.clamp(this.scrollAmount, 0.0, this.maxScroll());

      this.addRenderableWidget(
         Button.builder(CommonComponents.GUI_BACK, b -> this.onClose())
            .bounds(this.panelX + this.panelWidth / 2 - 75, this.panelY + this.panelHeight - 24, 150, 20)
            .build()
      );
   }

   private int contentHeight() {
      return this.devices.size() * LINE_HEIGHT;
   }

   /**
    * Ten devices give 140 pixels of content, so a 104-pixel list can scroll 36 pixels. A list that
    * fits gives 0, which turns off wheel and track handling.
    */
   private int maxScroll() {
      return Math.max(0, this.contentHeight() - (this.listBottom - this.listTop));
   }

   @Override
   public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
      int maxScroll = this.maxScroll();
      if (maxScroll > 0) {
         // Each wheel notch moves two rows (28 pixels), with positive scrollY moving toward the
         // top, and the clamp stops at either end.
         this.scrollAmount = Mth.clamp(this.scrollAmount - scrollY * LINE_HEIGHT * 2.0, 0.0, maxScroll);
         return true;
      }
      return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
   }

   @Override
   public boolean mouseClicked(double mouseX, double mouseY, int button) {
      // When nothing can scroll, the track is ignored so the click can reach the Back button.
      if (button == 0 && this.maxScroll() > 0 && ScrollBar.isOverTrack(mouseX, mouseY,
         this.panelX, this.panelWidth, this.listTop, this.listBottom)) {
         this.draggingScrollbar = true;
         // The click itself jumps the list to the value ScrollBar.dragToScroll returns for the
         // mouse y, before any drag happens.
         this.scrollAmount = ScrollBar.dragToScroll(mouseY, this.listTop, this.listBottom,
            this.contentHeight(), this.maxScroll());
         return true;
      }
      return super.mouseClicked(mouseX, mouseY, button);
   }

   @Override
   public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
      if (this.draggingScrollbar) {
         this.scrollAmount = ScrollBar.dragToScroll(mouseY, this.listTop, this.listBottom,
            this.contentHeight(), this.maxScroll());
         return true;
      }
      return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
   }

   @Override
   public boolean mouseReleased(double mouseX, double mouseY, int button) {
      if (button == 0 && this.draggingScrollbar) {
         this.draggingScrollbar = false;
         return true;
      }
      return super.mouseReleased(mouseX, mouseY, button);
   }

   @Override
   public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
      this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
      GuiPanel.draw(guiGraphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.panelY + 8, 0xFFFFFF);

      if (this.devices.isEmpty()) {
         guiGraphics.drawCenteredString(this.font, Component.translatable("screen.create_plc.plc.no_devices"),
            this.width / 2, (this.listTop + this.listBottom) / 2, 0xA0A0A0);
      } else {
         guiGraphics.enableScissor(this.panelX, this.listTop, this.panelX + this.panelWidth, this.listBottom);
         // The first row starts scrollAmount pixels above listTop; the fractional part is dropped.
         int y = this.listTop - (int) this.scrollAmount;
         for (LinkedDeviceEntry entry : this.devices) {
            // Rows that are at least partly inside the list are drawn, and the scissor trims their
            // overflow. Other rows are skipped, but y still advances so the later rows stay
            // aligned.
            if (y + LINE_HEIGHT >= this.listTop && y <= this.listBottom) {
               BlockPos devicePos = entry.pos();
               Component line = Component.translatable("screen.create_plc.plc.device_entry",
                  entry.channel(),
                  Component.translatable(entry.kind().translationKey()),
                  devicePos.getX(),
                  devicePos.getY(),
                  devicePos.getZ()
               );
               guiGraphics.drawString(this.font, line, this.panelX + 10, y + 3, 0xFFFFFF);
            }
            y += LINE_HEIGHT;
         }
         guiGraphics.disableScissor();
         ScrollBar.draw(guiGraphics, this.panelX, this.panelWidth, this.listTop, this.listBottom,
            this.contentHeight(), this.maxScroll(), this.scrollAmount);
      }

      // Widgets are drawn last so the Back button sits on top of the panel.
      for (Renderable renderable : this.renderables) {
         renderable.render(guiGraphics, mouseX, mouseY, partialTick);
      }
   }

   @Override
   public void onClose() {
      // Leaving, by Back or the close key, reopens the PLC screen for this position instead of
      // returning to the world.
      ClientGuiHandler.backToPlc(this.pos);
   }

   @Override
   public boolean isPauseScreen() {
      return false;
   }
}
