// Host stand-in for Minecraft's Packet: written from the mod's callers, not the real game.
package net.minecraft.network.protocol;

/** A packet handled by a listener of type T. */
public interface Packet<T> {
}
