// Host stand-in for Minecraft's ClientGamePacketListener: written from the mod's callers, not the real game.
package net.minecraft.network.protocol.game;

/** The client's handler of game packets. */
public interface ClientGamePacketListener {
}
