// Host stand-in for NeoForge's IPayloadContext: written from the mod's callers, not the real loader.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows: the receiving side's player, and the main thread. */
public interface IPayloadContext {
    Player player();

    /** Runs the work on the main thread (the stand-in has one thread: it runs it now). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
