// Host stand-in for Minecraft's ClickType: written from the mod's callers, not the real game.
package net.minecraft.world.inventory;

/** PICKUP (button 0 = whole stack, 1 = half / one) and QUICK_MOVE (shift-click) are acted on. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
