// Host stand-in for Minecraft's ServerPlayer: written from the mod's callers, not the real game.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The server's player. The authority for pose (position, rotation, sneaking), inventory and the
 * open menu; its {@link #clientPlayer} copies them (see {@link #syncClient()}).
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** Stand-in: this player's client side, set by LocalPlayer's constructor. */
    @Nullable
    public LocalPlayer clientPlayer;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        level.addNewPlayer(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Opens a menu: builds the server menu, writes the extra data, then on the client builds the
     * client menu through its MenuType from that data and opens the screen registered for it.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraData.accept(buf);
        containerMenu = menu;
        LocalPlayer client = clientPlayer;
        if (client != null) {
            client.syncFromServer();
            AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, client.getInventory(), buf);
            client.containerMenu = clientMenu;
            menu.clientCopy = clientMenu;
            menu.broadcastChanges();
            MenuScreens.create(menu.getType(), Minecraft.getInstance(), menu.containerId, provider.getDisplayName());
        }
        return OptionalInt.of(menu.containerId);
    }

    /** Closes the menu here and on the client (whose screen closes too). */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        doCloseContainer();
        if (clientPlayer != null && menu != null && clientPlayer.containerMenu != null
                && clientPlayer.containerMenu == menu.clientCopy) {
            clientPlayer.clientSideCloseContainer();
        }
    }

    /** Closes the server menu only (the client asked for it). */
    public void doCloseContainer() {
        super.closeContainer();
    }

    /** One tick: closes a menu that is no longer valid, then brings the client up to date. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        syncClient();
    }

    /** Stand-in: copies inventory and the open menu's slots and carried stack to the client. */
    public void syncClient() {
        if (clientPlayer == null) return;
        clientPlayer.syncFromServer();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }

    /** Shown here and passed on to the client player, as the game's message packet does. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        if (clientPlayer != null) clientPlayer.displayClientMessage(message, actionBar);
    }
}
