// Host stand-in for Minecraft's MapColor: written from the mod's callers, not the real game.
package net.minecraft.world.level.material;

/** A block's colour on maps; kept only as a value. */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(22, 0x999999);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
