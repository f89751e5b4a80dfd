// Host stand-in for Minecraft's LocalPlayer: written from the mod's callers, not the real game.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The client's player, the copy of {@link #serverSide}. Stand-in drivers act as the player's
 * clicks do: first on the client, then on the server, then the client is brought up to date.
 */
public class LocalPlayer extends Player {
    public final ServerPlayer serverSide;

    public LocalPlayer(ClientLevel level, ServerPlayer serverSide) {
        super(level, serverSide.getScoreboardName());
        this.serverSide = serverSide;
        serverSide.clientPlayer = this;
        syncFromServer();
    }

    /** Stand-in: copies the server player's pose, sneaking, selected slot and inventory. */
    public void syncFromServer() {
        setPos(serverSide.getX(), serverSide.getY(), serverSide.getZ());
        setYRot(serverSide.getYRot());
        setXRot(serverSide.getXRot());
        setShiftKeyDown(serverSide.isShiftKeyDown());
        Inventory mine = getInventory();
        Inventory theirs = serverSide.getInventory();
        mine.selected = theirs.selected;
        for (int i = 0; i < theirs.getContainerSize(); i++) {
            mine.setItem(i, theirs.getItem(i).copy());
        }
    }

    /**
     * Stand-in driver: uses the item in {@code hand} on the block face {@code hit}, first on the
     * client level (prediction), then on the server level; returns the server's result.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        syncFromServer();
        ServerPlayerGameMode.use(this, level(), getItemInHand(hand), hand, hit);
        InteractionResult result = serverSide.gameMode.useItemOn(serverSide, serverSide.level(),
                serverSide.getItemInHand(hand), hand, hit);
        serverSide.syncClient();
        return result;
    }

    /** Stand-in driver: a right-click on {@code face} of the block at {@code pos}: main hand, then off hand. */
    public InteractionResult useItemOn(BlockPos pos, Direction face) {
        Vec3 at = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = useItemOn(hand, hit);
            if (result.consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    /** Stand-in driver: breaks the block (on the server; the client level gets the change). */
    public boolean destroyBlock(BlockPos pos) {
        boolean broken = serverSide.gameMode.destroyBlock(pos);
        serverSide.syncClient();
        return broken;
    }

    /**
     * Stand-in driver: a click on slot {@code slotId} of the open menu (-999 = outside), acted on
     * the client menu, then on the server menu, whose state the client menu then takes.
     */
    public void clickSlot(int slotId, int button, ClickType clickType) {
        AbstractContainerMenu serverMenu = serverSide.containerMenu;
        if (containerMenu == null || serverMenu == null) return;
        containerMenu.clicked(slotId, button, clickType, this);
        serverMenu.clicked(slotId, button, clickType, serverSide);
        serverSide.syncClient();
    }

    /** Closes the screen and both menus. */
    @Override
    public void closeContainer() {
        serverSide.doCloseContainer();
        clientSideCloseContainer();
        serverSide.syncClient();
    }

    /** Closes the client menu and its screen (the server closed it, or the player did). */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
