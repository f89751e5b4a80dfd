// Host stand-in for Minecraft's ServerLevel: written from the mod's callers, not the real game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** The server's overworld. Block updates flagged UPDATE_CLIENTS are mirrored to the server's client level. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** Entities added with addFreshEntity and not removed (players are in players()). */
    public Iterable<Entity> getAllEntities() {
        // The game returns a live view of the level's entities; this stub returns a snapshot copy,
        // so entities added or removed afterwards don't show in it.
        return List.copyOf(entities);
    }

    /** Mirrors the block at pos to the client level, then the block entity's update packet. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = server.clientLevel();
        client.setBlock(pos, getBlockState(pos), Block.UPDATE_CLIENTS);
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<?> packet = blockEntity != null ? blockEntity.getUpdatePacket() : null;
        if (packet instanceof ClientboundBlockEntityDataPacket data) client.handleBlockEntityData(data);
    }

    /** One game tick: time, players, entities (minecarts), block-entity tickers; then time and weather reach the client. */
    public void tick() {
        gameTime++;
        // The game advances day time only while the doDaylightCycle rule is on, and it counts
        // weather durations down each tick; this stub always advances day time and never changes
        // the weather by itself.
        dayTime++;
        for (ServerPlayer player : List.copyOf(players)) player.tick();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        tickBlockEntities();
        syncTimeAndWeather();
    }

    public void setDayTime(long time) {
        this.dayTime = time;
        syncTimeAndWeather();
    }

    /** Sets the weather (the durations are ignored: weather stays until set again). */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
        syncTimeAndWeather();
    }

    private void syncTimeAndWeather() {
        server.clientLevel().setTimeAndWeather(gameTime, dayTime, raining, thundering);
    }

    // --- stand-in world saving (used by MinecraftServer.save/start) ---

    /** Writes time, weather, every block state and every block entity. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putBoolean("Raining", raining);
        tag.putBoolean("Thundering", thundering);
        ListTag blockList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            CompoundTag block = new CompoundTag();
            block.putLong("Pos", entry.getKey().asLong());
            BlockState state = entry.getValue();
            block.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : state.getProperties()) {
                properties.putString(property.getName(), valueName(state, property));
            }
            block.put("Properties", properties);
            blockList.add(block);
        }
        tag.put("Blocks", blockList);
        ListTag entityList = new ListTag();
        for (BlockEntity blockEntity : blockEntities.values()) {
            entityList.add(blockEntity.saveWithFullMetadata(registryAccess()));
        }
        tag.put("BlockEntities", entityList);
        return tag;
    }

    /** Reads what save wrote (into an empty level), then sends everything to the client level. */
    public void load(CompoundTag tag) {
        gameTime = tag.getLong("Time");
        dayTime = tag.getLong("DayTime");
        raining = tag.getBoolean("Raining");
        thundering = tag.getBoolean("Thundering");
        ListTag blockList = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.getCompound(i);
            Block type = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(block.getString("Name")));
            if (type == null) continue;
            BlockState state = type.defaultBlockState();
            CompoundTag properties = block.getCompound("Properties");
            for (String name : properties.getAllKeys()) {
                Property<?> property = type.getStateDefinition().getProperty(name);
                if (property != null) state = withValue(state, property, properties.getString(name));
            }
            setBlock(BlockPos.of(block.getLong("Pos")), state, 0);
        }
        ListTag entityList = tag.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag data = entityList.getCompound(i);
            BlockEntity blockEntity = getBlockEntity(new BlockPos(data.getInt("x"), data.getInt("y"), data.getInt("z")));
            if (blockEntity != null) blockEntity.loadWithComponents(data, registryAccess());
        }
        for (BlockPos pos : List.copyOf(blocks.keySet())) {
            sendBlockUpdated(pos, getBlockState(pos), getBlockState(pos), Block.UPDATE_CLIENTS);
        }
        syncTimeAndWeather();
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }
}
