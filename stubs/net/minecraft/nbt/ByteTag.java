// Host stand-in for Minecraft's ByteTag: written from the mod's callers, not the real game.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(TAG_BYTE, value);
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }
}
