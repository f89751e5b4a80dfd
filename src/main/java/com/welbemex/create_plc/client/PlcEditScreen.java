package com.welbemex.create_plc.client;

import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.lua.LuaSyntaxException;
import com.welbemex.create_plc.lua.Parser;
import com.welbemex.create_plc.network.PlcSetProgramPayload;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * In-world program editor: a text area backed by
 * {@link LineNumberedEditBox} with a line-number gutter and a bottom syntax
 * error strip, Save/Cancel buttons, and a header-corner "?" opening
 * {@link PlcHelpScreen}. Returns to the PLC screen on save/close
 * (see {@link ClientGuiHandler}).
 */
@OnlyIn(Dist.CLIENT)
public class PlcEditScreen extends Screen {
   // Distance from the screen edges to the outer edge of the framed panel.
   private static final int MARGIN               = 16;
   // Left-side gutter area reserved inside the panel for line numbers.
   private static final int GUTTER_WIDTH         = 26;
   // Height of one text line in the edit box, used to place gutter rows.
   private static final int LINE_HEIGHT          = 9;
   // Padding between the panel's inner edge and the edit box.
   private static final int INNER_PAD            = 8;
   // Row of the Save/Cancel buttons.
   private static final int BUTTON_ROW_HEIGHT    = 24;
   // Height of the syntax-error status strip drawn above the button row.
   private static final int STATUS_STRIP_HEIGHT  = 12;
   // Spacing between the bottom of the edit box and the top of that strip.
   private static final int STATUS_STRIP_GAP     = 2;

   private final BlockPos pos;
   private final String initialProgram;

   private LineNumberedEditBox editBox;
   // The text value {@link #updateSyntaxCheck} last parsed; see that method.
   @Nullable
   private String lastCheckedValue;
   // The current syntax error message, or null while the text parses cleanly.
   @Nullable
   private String syntaxError;

   // The framed panel: outer bounds (margin to margin, edge to edge).
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;

   public PlcEditScreen(BlockPos pos, String initialProgram) {
      super(Component.translatable("screen.create_plc.plc.edit_program"));
      this.pos = pos;
      this.initialProgram = initialProgram;
   }

   @Override
   protected void init() {
      this.panelX      = MARGIN;
      this.panelY      = MARGIN;
      this.panelWidth  = this.width  - MARGIN * 2;
      this.panelHeight = this.height - MARGIN * 2;

      // Bottom-most: the button row. Above it: the status strip, then the
      // (line-number-gutter indented) edit box filling everything up top.
      int buttonY     = this.panelY + this.panelHeight - BUTTON_ROW_HEIGHT;
      int statusTop   = buttonY - STATUS_STRIP_HEIGHT;
      int editX       = this.panelX + INNER_PAD + GUTTER_WIDTH;
      // Start below the panel's top, leaving room for the corner "?" button
      // (top-right of the panel), which would otherwise overlap the first line.
      int editY       = this.panelY + 20;
      int editWidth   = this.panelWidth  - INNER_PAD * 2 - GUTTER_WIDTH;
      // The box fills everything from 20 px below the panel top down to 2 px above the status
      // strip.
      int editHeight  = statusTop - STATUS_STRIP_GAP - editY;

      // A rebuild (coming back from the help screen) keeps the text being edited.
      String text = this.editBox != null ? this.editBox.getValue() : this.initialProgram;
      this.editBox = new LineNumberedEditBox(
            this.font, editX, editY, editWidth, editHeight,
            Component.translatable("screen.create_plc.plc.program_placeholder"),
            Component.translatable("screen.create_plc.plc.program"));
      // Generous cap so long programs and pastes are not truncated by the box.
      this.editBox.setCharacterLimit(PlcBlockEntity.MAX_PROGRAM_LENGTH);
      // The limit is raised before the value is set, so the initial program is held to the larger
      // cap rather than the default one.
      this.editBox.setValue(text);
      this.addRenderableWidget(this.editBox);
      this.setInitialFocus(this.editBox);

      // Both buttons are 150 px wide, centred on the screen with an 8 px gap between them.
      int buttonWidth = 150;
      this.addRenderableWidget(
         Button.builder(Component.translatable("screen.create_plc.plc.save"), b -> this.save())
            .bounds(this.width / 2 - buttonWidth - 4, buttonY, buttonWidth, 20)
            .build()
      );
      this.addRenderableWidget(
         Button.builder(CommonComponents.GUI_CANCEL, b -> this.onClose())
            .bounds(this.width / 2 + 4, buttonY, buttonWidth, 20)
            .build()
      );

      // Header-corner "?" button pushing the stacked help screen.
      this.addRenderableWidget(
         Button.builder(Component.translatable("screen.create_plc.plc.help_button"),
                 b -> this.minecraft.setScreen(new PlcHelpScreen(this)))
            .bounds(this.panelX + this.panelWidth - 4 - 40, this.panelY + 4, 40, 16)
            .build()
      );
   }

   /**
    * Saving sends the text whether or not the current text parses.
    */
   private void save() {
      PacketDistributor.sendToServer(
         new PlcSetProgramPayload(this.pos, this.editBox.getValue())
      );
      ClientGuiHandler.backToPlc(this.pos);
   }

   /**
    * Live syntax check for the status strip: re-parses only when the text
    * actually changed.
    */
   private void updateSyntaxCheck() {
      String text = this.editBox.getValue();
      // lastCheckedValue starts null, so the first render always parses. After that, a frame with
      // unchanged text costs only a string comparison.
      if (text.equals(this.lastCheckedValue)) return;
      this.lastCheckedValue = text;
      try {
         Parser.parse(text);
         this.syntaxError = null;
      } catch (LuaSyntaxException ex) {
         this.syntaxError = ex.getMessage();
      }
   }

   @Override
   public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
      this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
      GuiPanel.draw(guiGraphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.panelY + 6, 0xFFFFFF);

      drawLineGutter(guiGraphics);

      // Widgets render after the panel and gutter so the "?" button and
      // edit box aren't painted over by them.
      for (Renderable renderable : this.renderables) {
         renderable.render(guiGraphics, mouseX, mouseY, partialTick);
      }

      // Re-parse only if the text changed, then draw the live error over
      // the strip above the button row.
      this.updateSyntaxCheck();
      if (this.syntaxError != null) {
         this.drawSyntaxError(guiGraphics);
      }
   }

   private void drawSyntaxError(GuiGraphics guiGraphics) {
      // Compose the prefixed message and fit it to the panel's inner width so a
      // long parser message clips with an ellipsis instead of running past the frame.
      String message = Component.translatable("screen.create_plc.plc.syntax_error", this.syntaxError).getString();
      // When the message is too wide, the width of "..." is reserved first so the ellipsis still
      // fits. With a maxWidth of 300 and a 12 px ellipsis, the text is cut to 288 px.
      int maxWidth = this.panelWidth - INNER_PAD * 2;
      if (this.font.width(message) > maxWidth) {
         message = this.font.plainSubstrByWidth(message, maxWidth - this.font.width("...")) + "...";
      }
      // This works out to the same y as statusTop in init().
      int stripTop = this.panelY + this.panelHeight - BUTTON_ROW_HEIGHT - STATUS_STRIP_HEIGHT;
      guiGraphics.drawString(this.font, message, this.panelX + INNER_PAD, stripTop + 2, 0xFF5555, false);
   }

   /**
    * Draws the line-number gutter in the strip reserved to the edit box's left,
    * so each number sits on its line's y as the box scrolls.
    */
   private void drawLineGutter(GuiGraphics guiGraphics) {
      int gutterLeft  = this.editBox.getX() - GUTTER_WIDTH;
      int gutterRight = this.editBox.getX() - 4;
      int top         = this.editBox.getY();
      int bottom      = top + this.editBox.getHeight();

      // The shaded background reaches 2 px left of the gutter, and a 1 px separator line is drawn
      // at gutterRight.
      guiGraphics.fill(gutterLeft - 2, top, gutterRight, bottom, 0x40000000);
      guiGraphics.fill(gutterRight, top, gutterRight + 1, bottom, 0xFF555555);

      guiGraphics.enableScissor(gutterLeft, top, gutterRight, bottom);
      double scroll = this.editBox.getScrollAmount();
      int lines = this.editBox.getLineCount();
      int first = Math.max(0, (int) (scroll / LINE_HEIGHT));
      int last  = Math.min(lines - 1, (int) ((scroll + this.editBox.getHeight()) / LINE_HEIGHT));
      for (int i = first; i <= last; i++) {
         // Each number's y moves with the scroll so it stays level with its line. Rows that are
         // partly outside the box are clipped by the scissor.
         int y = top + 4 + i * LINE_HEIGHT - (int) scroll;
         String number = Integer.toString(i + 1);
         int w = this.font.width(number);
         // Numbers are right-aligned 4 px left of the separator, so wider numbers grow leftwards.
         guiGraphics.drawString(this.font, number, gutterRight - 4 - w, y, 0x808080, false);
      }
      guiGraphics.disableScissor();
   }

   @Override
   public void onClose() {
      // Discard edits; return to the PLC screen menu.
      ClientGuiHandler.backToPlc(this.pos);
   }

   @Override
   public boolean isPauseScreen() {
      return false;
   }
}
