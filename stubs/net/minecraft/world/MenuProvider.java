// Host stand-in for Minecraft's MenuProvider: written from the mod's callers, not the real game.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Builds a server menu and names its screen. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
