// Host stand-in for Minecraft's ClientLevel: written from the mod's callers, not the real game.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The client's copy of the overworld; the server level keeps it up to date (see ServerLevel.sendBlockUpdated). */
public class ClientLevel extends Level implements BlockAndTintGetter {
    public ClientLevel() {
        super(true);
    }

    /** Loads a block entity's update tag into the client's block entity of the same type. */
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = getBlockEntity(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType()) {
            blockEntity.handleUpdateTag(packet.getTag(), registryAccess());
        }
    }

    /** Stand-in: the server's time and weather as sent each tick. */
    public void setTimeAndWeather(long gameTime, long dayTime, boolean raining, boolean thundering) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
        this.raining = raining;
        this.thundering = thundering;
    }
}
