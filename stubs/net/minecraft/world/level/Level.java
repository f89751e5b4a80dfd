// Host stand-in for Minecraft's Level: written from the mod's callers, not the real game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * A world: block states by position (air where nothing is set), block entities, entities, time
 * and weather. Neighbour updates, onRemove and block-entity tickers run on the server side only.
 */
public abstract class Level implements BlockGetter {
    /** The order updateNeighborsAt visits neighbours in. */
    private static final Direction[] UPDATE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    // --- blocks ---

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Every position is loaded in the stand-in. */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    /**
     * Puts a state in place. On the server the old state's onRemove runs (the old block's block
     * entity is removed there when the block changes); on the client the block entity just goes
     * when the block changes. A block entity of the new block is created through EntityBlock (or
     * kept, with its state updated). Flag UPDATE_CLIENTS sends the change (and the block entity's
     * update packet) to the client copy; UPDATE_NEIGHBORS notifies neighbours on the server.
     * Returns false when nothing changed or onRemove replaced the block meanwhile.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!isClientSide) {
            old.onRemove(this, pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
            if (!getBlockState(pos).is(state.getBlock())) return false;
        } else if (!old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = getBlockEntity(pos);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if (!isClientSide && (flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** Sends a block (and its block entity's update packet) to clients; the server level overrides it. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // --- neighbour updates and redstone ---

    /** Tells all six neighbours of pos that the block there changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : UPDATE_ORDER) {
            neighborChanged(pos.relative(direction), block, pos);
        }
    }

    /** Calls the block at pos's neighborChanged (server only). */
    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
    }

    /**
     * The power the block at pos gives toward the block at pos.relative(direction.getOpposite()):
     * its weak signal, or for a conducting block the strongest strong power it receives.
     */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    /** The strong power the block at pos gives toward the asking block (direction as in getSignal). */
    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    /** The strongest strong power a block receives from its neighbours. */
    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    /** The strongest power any neighbour gives the block at pos. */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(direction), direction));
        }
        return best;
    }

    // --- capabilities and entities ---

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    // --- time and weather ---

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** Day from time-of-day 23000 (sunrise) to 13000 (nightfall). */
    public boolean isDay() {
        long timeOfDay = dayTime % 24000L;
        return timeOfDay < 13000L || timeOfDay >= 23000L;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    /** 0 (full moon) .. 7, advancing one phase per day. */
    public int getMoonPhase() {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    /** Runs the tickers EntityBlock.getTicker gives for each block entity. */
    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockPos pos = blockEntity.getBlockPos();
            if (blockEntity.isRemoved() || getBlockEntity(pos) != blockEntity) continue;
            BlockState state = getBlockState(pos);
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker<BlockEntity> ticker =
                    entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
            if (ticker != null) ticker.tick(this, pos, state, blockEntity);
        }
    }
}
