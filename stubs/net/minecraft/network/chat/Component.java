// Host stand-in for Minecraft's Component: written from the mod's callers, not the real game.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** A piece of chat/GUI text: a literal string or a translation key with arguments. */
public interface Component {

    /** The text as shown, with translations resolved and arguments filled in. */
    String getString();

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.of(getString());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
