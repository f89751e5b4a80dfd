// Host stand-in for Minecraft's Renderable: written from the mod's callers, not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {

    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
