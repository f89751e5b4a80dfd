// Host stand-in for NeoForge's IConfigScreenFactory: written from the mod's callers, not the real loader.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModContainer;

/** Builds a mod's config screen, opened over the mod list. */
@FunctionalInterface
public interface IConfigScreenFactory extends IExtensionPoint {

    Screen createScreen(ModContainer container, Screen modListScreen);
}
