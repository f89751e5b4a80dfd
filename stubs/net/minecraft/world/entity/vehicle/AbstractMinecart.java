// Host stand-in for Minecraft's AbstractMinecart: written from the mod's callers, not the real game.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A minecart. Each tick: if its block is a rail, the rail's onMinecartPass runs (it may set the
 * motion); then the cart moves by its motion. There is no gravity or friction.
 */
public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<?> type, Level level, double x, double y, double z) {
        super(type, level);
        setPos(x, y, z);
    }

    @Override
    public void tick() {
        BlockPos pos = blockPosition();
        BlockState state = level().getBlockState(pos);
        if (state.getBlock() instanceof BaseRailBlock rail) {
            rail.onMinecartPass(state, level(), pos, this);
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }
}
