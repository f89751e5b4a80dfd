// Host stand-in for Minecraft's RenderType: written from the mod's callers, not the real game.
package net.minecraft.client.renderer;

/** A named way of drawing geometry; only its identity matters here. */
public class RenderType {

    private static final RenderType GUI = new RenderType("gui");

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType gui() {
        return GUI;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
