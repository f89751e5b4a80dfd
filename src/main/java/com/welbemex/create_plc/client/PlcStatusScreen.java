/*
 * Lets the player switch a PLC between running and stopped and between Lua and node mode, and set
 * a per-PLC tick throttle override. The starting values come from the constructor. After that,
 * running and nodeMode are held locally: each button press flips one of them and updates its label
 * at once. Every action, whether a toggle or the throttle Save, calls send, which packs both flags
 * and the parsed box text into one settings payload for the block position. Done or close returns
 * to the PLC screen.
 */
package com.welbemex.create_plc.client;

import com.welbemex.create_plc.Config;
import com.welbemex.create_plc.network.PlcSetSettingsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Status + settings screen: Run/Stop toggle, Lua/nodes mode toggle,
 * tick-throttle override, Done. The toggles are sent to the server at once
 * and the screen stays open; the throttle override field has a Save button
 * that sends the new per-PLC value.
 */
@OnlyIn(Dist.CLIENT)
public class PlcStatusScreen extends Screen {
   private static final int MIN_PANEL_WIDTH = 220;
   private static final int PANEL_HEIGHT = 148;
   private static final int INNER_PAD = 8;
   private static final int BUTTON_TEXT_PAD = 20;        // breathing room beyond the longest label
   private static final int SCREEN_MARGIN = 10;          // keep the panel off the screen edge
   private final BlockPos pos;
   /**
    * Read from Config once, at construction, and only shown as the empty box's hint; it is never
    * sent.
    */
   private final int globalTickThrottle;
   /**
    * The override the screen was opened with. init refills the box from it, so any rebuild, such
    * as a resize, drops text that was typed but not saved.
    */
   private final int initialThrottleOverride;

   /**
    * Local copies of the PLC state, changed only by the toggles here and not re-read from the
    * block while the screen is open.
    */
   private boolean running;
   private boolean nodeMode;
   private Button runButton;
   private Button modeButton;
   private EditBox throttleBox;
   private int panelX;
   private int panelY;
   private int panelWidth = MIN_PANEL_WIDTH;

   public PlcStatusScreen(BlockPos pos, boolean running, int tickThrottleOverride, boolean nodeMode) {
      super(Component.translatable("screen.create_plc.plc.status"));
      this.pos = pos;
      this.running = running;
      this.nodeMode = nodeMode;
      this.initialThrottleOverride = tickThrottleOverride;
      // Global default, shown as the throttle box's hint.
      this.globalTickThrottle = Config.TICK_THROTTLE.get();
   }

   @Override
   protected void init() {
      // Panel wide enough for the longest button label (fits any locale)
      // and the title, clamped to the screen so it never reaches outside.
      int contentWidth = Math.max(this.font.width(this.title),
            Math.max(this.font.width(Component.translatable("screen.create_plc.plc.tick_throttle_label")),
                  Math.max(this.font.width(Component.translatable("screen.create_plc.plc.status_running")),
                        this.font.width(Component.translatable("screen.create_plc.plc.status_stopped"))) + BUTTON_TEXT_PAD));
      // The 20-pixel pad applies only to the wider of the two run labels. For example, a 150-pixel
      // content width gives max(220, 166) = 220. On a 200-wide screen the outer min lowers that to
      // 180, so a narrow window can make the panel smaller than MIN_PANEL_WIDTH.
      this.panelWidth = Math.min(Math.max(MIN_PANEL_WIDTH, contentWidth + INNER_PAD * 2),
            this.width - SCREEN_MARGIN * 2);
      this.panelX = (this.width - this.panelWidth) / 2;
      // The panel is centred both ways, and its fixed height of 148 holds rows at offsets 24, 48,
      // 78 (label), 90 and 120.
      this.panelY = (this.height - PANEL_HEIGHT) / 2;

      int buttonX = this.panelX + INNER_PAD;
      int buttonWidth = this.panelWidth - INNER_PAD * 2;
      this.runButton = this.addRenderableWidget(
         Button.builder(this.runningLabel(), b -> this.toggleRunning())
            .bounds(buttonX, this.panelY + 24, buttonWidth, 20)
            .build()
      );
      this.modeButton = this.addRenderableWidget(
         Button.builder(this.modeLabel(), b -> this.toggleMode())
            .bounds(buttonX, this.panelY + 48, buttonWidth, 20)
            .build()
      );

      // The box, a 4-pixel gap and the 56-pixel Save button together fill buttonWidth exactly.
      int throttleBoxWidth = buttonWidth - 60; // room for the Save button + gap
      this.throttleBox = new EditBox(this.font, buttonX, this.panelY + 90,
            throttleBoxWidth, 20,
            Component.translatable("screen.create_plc.plc.tick_throttle_override"));
      // With at most six characters, any digit string fits in an int, so parseInt fails only on
      // text that is not a number.
      this.throttleBox.setMaxLength(6);
      // A stored override of zero or below shows an empty box, which shows the hint, and
      // parseOverride turns blank back into -1.
      this.throttleBox.setValue(this.initialThrottleOverride > 0
            ? Integer.toString(this.initialThrottleOverride) : "");
      this.throttleBox.setHint(Component.translatable(
            "screen.create_plc.plc.tick_throttle_placeholder", this.globalTickThrottle));
      this.addRenderableWidget(this.throttleBox);
      this.addRenderableWidget(
         Button.builder(Component.translatable("screen.create_plc.plc.tick_throttle_save"),
                 b -> this.saveThrottle())
            .bounds(buttonX + buttonWidth - 56, this.panelY + 90, 56, 20)
            .build()
      );

      this.addRenderableWidget(
         Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
            .bounds(buttonX, this.panelY + 120, buttonWidth, 20)
            .build()
      );
   }

   private Component runningLabel() {
      return Component.translatable(this.running
            ? "screen.create_plc.plc.status_running"
            : "screen.create_plc.plc.status_stopped");
   }

   private Component modeLabel() {
      return Component.translatable(this.nodeMode
            ? "screen.create_plc.plc.mode_nodes" : "screen.create_plc.plc.mode_lua");
   }

   private void toggleRunning() {
      this.running = !this.running;
      // The label follows the new local state before the packet goes out; no reply is waited for.
      this.runButton.setMessage(this.runningLabel());
      this.send();
   }

   private void toggleMode() {
      this.nodeMode = !this.nodeMode;
      this.modeButton.setMessage(this.modeLabel());
      this.send();
   }

   private void saveThrottle() {
      this.send();
   }

   private void send() {
      // Resend all settings so a toggle doesn't wipe a pending throttle value
      // (and vice versa).
      PacketDistributor.sendToServer(
         new PlcSetSettingsPayload(this.pos, this.running, this.parseOverride(), this.nodeMode)
      );
   }

   /** Parses the throttle box: blank, non-numeric, or <= 0 all mean "no override" (-1). */
   private int parseOverride() {
      // Trimming lets " 12 " count as 12.
      String text = this.throttleBox.getValue().trim();
      if (text.isEmpty()) {
         return -1;
      }
      try {
         int value = Integer.parseInt(text);
         // "0" and "-5" both become -1, the same as a blank box.
         return value > 0 ? value : -1;
      } catch (NumberFormatException e) {
         return -1;
      }
   }

   @Override
   public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
      this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
      GuiPanel.draw(guiGraphics, this.panelX, this.panelY, this.panelWidth, PANEL_HEIGHT);
      guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.panelY + 8, 0xFFFFFF);
      // The throttle label at offset 78 sits just above the box at 90.
      guiGraphics.drawString(this.font, Component.translatable("screen.create_plc.plc.tick_throttle_label"),
            this.panelX + INNER_PAD, this.panelY + 78, 0xA0A0A0);

      // Widgets are drawn after the panel and label so they stay on top.
      for (Renderable renderable : this.renderables) {
         renderable.render(guiGraphics, mouseX, mouseY, partialTick);
      }
   }

   @Override
   public void onClose() {
      // Back to the PLC screen menu.
      ClientGuiHandler.backToPlc(this.pos);
   }

   @Override
   public boolean isPauseScreen() {
      return false;
   }
}
