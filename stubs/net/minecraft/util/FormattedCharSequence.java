// Host stand-in for Minecraft's FormattedCharSequence: written from the mod's callers, not the real game.
package net.minecraft.util;

/** A run of display text (one wrapped line, or a component's visual order text). */
public interface FormattedCharSequence {

    /** Stand-in: the plain characters of this sequence. */
    String text();

    /** Stand-in factory. */
    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
