// Host stand-in for Minecraft's InteractionHand: written from the mod's callers, not the real game.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
