// Host stand-in for Minecraft's CollisionContext: written from the mod's callers, not the real game.
package net.minecraft.world.phys.shapes;

/** Who a shape is asked for; the stand-in has only the empty context. */
public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    enum Empty implements CollisionContext { INSTANCE }
}
