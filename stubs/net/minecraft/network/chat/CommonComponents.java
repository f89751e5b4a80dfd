// Host stand-in for Minecraft's CommonComponents: written from the mod's callers, not the real game.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
    public static final Component GUI_BACK = Component.translatable("gui.back");

    private CommonComponents() {}
}
