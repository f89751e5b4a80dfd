// Host stand-in for Minecraft's ChatFormatting: written from the mod's callers, not the real game.
package net.minecraft;

/** Text formats the mod styles messages with; each colour carries its RGB value. */
public enum ChatFormatting {
    GRAY(0xAAAAAA),
    RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return this.color;
    }
}
