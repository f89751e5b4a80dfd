// Host stand-in for Minecraft's FloatTag: written from the mod's callers, not the real game.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(TAG_FLOAT, value);
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }
}
