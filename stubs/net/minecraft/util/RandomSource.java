// Host stand-in for Minecraft's RandomSource: written from the mod's callers, not the real game.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers (a level's {@code random}). */
public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return random::nextLong;
    }

    long nextLong();
}
