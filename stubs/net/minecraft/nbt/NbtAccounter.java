// Host stand-in for Minecraft's NbtAccounter: written from the mod's callers, not the real game.
package net.minecraft.nbt;

/** Read-size limit; the stand-in reads without a limit. */
public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
