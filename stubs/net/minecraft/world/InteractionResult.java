// Host stand-in for Minecraft's InteractionResult: written from the mod's callers, not the real game.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** SUCCESS on the client (the hand swings), CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }

    /** True when the click was handled and nothing further should run. */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
