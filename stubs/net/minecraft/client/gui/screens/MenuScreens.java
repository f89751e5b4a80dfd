// Host stand-in for Minecraft's MenuScreens: written from the mod's callers, not the real game.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Which screen opens for which menu type (filled through RegisterMenuScreensEvent). */
public class MenuScreens {

    private static final Logger LOGGER = LoggerFactory.getLogger(MenuScreens.class);
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
                                                                                     ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /**
     * Opens the screen registered for {@code type} over the client menu: the player's
     * {@code containerMenu} when its id is {@code containerId} (the host built it from the extra
     * data), else a new one from {@code type.create(containerId, inventory)}.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(@Nullable MenuType<T> type, Minecraft minecraft,
                                                                int containerId, Component title) {
        ScreenConstructor<T, ?> constructor = type == null ? null : (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null) {
            LOGGER.warn("No screen registered for menu type {}", type);
            return;
        }
        LocalPlayer player = minecraft.player;
        Inventory inventory = player.getInventory();
        T menu = player.containerMenu != null && player.containerMenu.containerId == containerId
                ? (T) player.containerMenu : type.create(containerId, inventory);
        player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, inventory, title));
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
