/*
 * Runs a player's Lua program, or Lua compiled from a saved node graph, inside a PLC block on the
 * server, and answers that program's world, memory and device queries through the LuaHost
 * callbacks. Saving a program or switching mode goes through restart, which picks the Lua text and
 * clears the VM, error and output. serverTick then compiles lazily and steps the VM once per
 * throttle interval while running. Two pools of 64 channels, one for transceivers and one for
 * indicator lights, hold device positions as longs; a wiring session reserves a channel under a
 * random token, then confirms or releases it. Most state reaches clients through sync and a
 * trimmed update tag.
 */
package com.welbemex.create_plc.block.entity;

import com.welbemex.create_plc.Config;
import com.welbemex.create_plc.lua.LuaHost;
import com.welbemex.create_plc.lua.LuaSyntaxException;
import com.welbemex.create_plc.lua.LuaVM;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * The PLC brain: stores the player's Lua source or node graph, hosts a {@link LuaVM}, and is
 * itself the {@link LuaHost} the VM calls into. The parsed VM is transient and rebuilt lazily.
 */
public class PlcBlockEntity extends BlockEntity implements LuaHost {
    /**
     * Used only by log, which also echoes each program message to the server log, tagged with this
     * block's position.
     */
    private static final Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    /** How many channels a PLC can link at once, per device pool. */
    public static final int CHANNEL_COUNT = 64;
    /** Maximum length (in characters) of a stored Lua program. */
    public static final int MAX_PROGRAM_LENGTH = 1_000_000;
    /** Largest node graph (as generated Lua, in characters) a PLC will run. */
    public static final int MAX_NODE_LUA_LENGTH = 2_000_000;
    /**
     * Marks a free channel in both link arrays. The constructor and loadPool fill the arrays with
     * it before any link is written.
     */
    private static final long EMPTY = Long.MAX_VALUE;
    /** Sentinel for a channel reserved by an in-progress wiring session. */
    private static final long RESERVED = Long.MIN_VALUE;
    /**
     * log keeps only the newest lines; a ninth message drops the oldest of eight.
     */
    private static final int MAX_OUTPUT_LINES = 8;

    /**
     * The source the player typed. It is stored in both modes but only runs when nodeMode is
     * false.
     */
    private String luaProgram = "";
    /** The low-code node graph, when in node mode; generated Lua lives in {@link #program}. */
    private CompoundTag nodeGraph;
    /**
     * Chooses which of luaProgram and nodeGraph runningLua turns into program; restart runs
     * whenever it flips.
     */
    private boolean nodeMode;
    /** The Lua actually executed — {@link #luaProgram}, or the node compiler's output. */
    private String program = "";
    /**
     * A one-slot container that accepts only a UsbStickItem, one at a time. Its setChanged also
     * marks this block entity changed, so a slot edit gets saved with the PLC.
     */
    private final net.minecraft.world.SimpleContainer usbSlot = new net.minecraft.world.SimpleContainer(1) {
        @Override public void setChanged() { super.setChanged(); PlcBlockEntity.this.setChanged(); }
        @Override public boolean canPlaceItem(int slot, net.minecraft.world.item.ItemStack stack) {
            return stack.getItem() instanceof com.welbemex.create_plc.item.UsbStickItem;
        }
        @Override public int getMaxStackSize() { return 1; }
    };
    /**
     * Newline-joined log lines, at most MAX_OUTPUT_LINES of them; restart clears it.
     */
    private String outputText = "";
    /** Linked transceiver positions (as longs), indexed by channel, or {@link #EMPTY} if free. */
    private final long[] linkedTransceivers = new long[CHANNEL_COUNT];
    /**
     * Insertion order is kept, so the saved Memory tag is built in the order keys were first
     * written. memorySet admits only Double, Boolean and bounded String values.
     */
    private final java.util.Map<String, Object> memory = new java.util.LinkedHashMap<>();
    /** Linked indicator-light positions, indexed by channel. */
    private final long[] linkedIndicators = new long[CHANNEL_COUNT];

    /** Single-use confirmation tokens per channel (0 = unreserved), indexed like the links. */
    private final long[] transceiverTokens = new long[CHANNEL_COUNT];
    /**
     * Game time at which each transceiver reservation was made; pickChannel uses it to reclaim the
     * oldest reservation when no channel is free.
     */
    private final long[] transceiverReservedAt = new long[CHANNEL_COUNT];
    /**
     * Same role as transceiverTokens, for the indicator pool; 0 means no reservation.
     */
    private final long[] indicatorTokens = new long[CHANNEL_COUNT];
    /**
     * Reservation times for the indicator pool, read by pickChannel like transceiverReservedAt.
     */
    private final long[] indicatorReservedAt = new long[CHANNEL_COUNT];

    /** Master switch: a stopped PLC doesn't tick. Defaults to running. */
    private boolean running = true;
    /** Per-block tick-rate override in game ticks; -1 means use the config default. */
    private int tickThrottleOverride = -1;

    /**
     * Null means serverTick must compile program on its next tick, unless luaError is set.
     */
    private transient LuaVM vm;
    /**
     * Ticks counted since the last VM step; compared with the effective throttle.
     */
    private transient int ticksSinceStep;
    /** The program's compile or run error, or null. Kept so the screen can show it after sync. */
    private String luaError;

    /**
     * Java zero-fills the link arrays, and 0 is a real packed position (block 0,0,0). Filling with
     * EMPTY is what makes every channel start out free.
     */
    public PlcBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLC.get(), pos, state);
        java.util.Arrays.fill(linkedTransceivers, EMPTY);
        java.util.Arrays.fill(linkedIndicators, EMPTY);
    }

    public String getLuaProgram() {
        return this.luaProgram;
    }

    /** A copy of the stored graph, or null. */
    public CompoundTag getNodeGraph() {
        // Callers get their own copy, so editing the returned tag cannot change the stored graph
        // without going through setNodeGraph.
        return this.nodeGraph == null ? null : this.nodeGraph.copy();
    }

    public boolean isNodeMode() {
        return this.nodeMode;
    }

    public net.minecraft.world.SimpleContainer getUsbSlot() {
        return this.usbSlot;
    }

    /** Called from the server when the player saves a program: store it and, in Lua mode, run it. */
    public void setLuaProgram(String newProgram) {
        // In Lua mode the new source runs at once through restart. In node mode it is only stored
        // and marked dirty, ready for when the mode switches back.
        this.luaProgram = newProgram;
        if (!this.nodeMode) this.restart();
        else this.setChanged(); // node-mode edits of the Lua never auto-switch
    }

    /**
     * Called from the server when the player saves the node graph: store it and, in
     * node mode, compile + run it. The graph is sanitized exactly as it is persisted.
     */
    public void setNodeGraph(CompoundTag newGraph) {
        // What is kept is the graph re-saved from its parsed form, not the incoming tag, so later
        // reads and compiles see only what NodeGraphNbt.load understood.
        this.nodeGraph = com.welbemex.create_plc.node.nbt.NodeGraphNbt.save(
                com.welbemex.create_plc.node.nbt.NodeGraphNbt.load(newGraph));
        if (this.nodeMode) this.restart();
        else this.setChanged();
    }

    /** Switches between Lua and node mode and runs whatever mode the switch lands on. */
    public void setNodeMode(boolean newMode) {
        // Re-selecting the current mode returns early, so it does not reset the VM and wipe the
        // output.
        if (this.nodeMode == newMode) return;
        this.nodeMode = newMode;
        this.restart();
    }

    /** The Lua the runtime executes right now: source code, or the compiled graph. */
    private String runningLua() {
        // Lua mode hands back the source as is. Node mode with no graph yields an empty program;
        // otherwise the graph is parsed and compiled again on every call.
        if (!this.nodeMode) return this.luaProgram;
        if (this.nodeGraph == null) return "";
        return com.welbemex.create_plc.node.NodeCompiler
                .compile(com.welbemex.create_plc.node.nbt.NodeGraphNbt.load(this.nodeGraph))
                .lua();
    }

    /** Recompiles the running program and resets the VM; compile failures surface on the screen. */
    private void restart() {
        String lua = this.runningLua();
        // Only node-mode output is length-checked here. For example, 2,500,000 characters of
        // generated Lua is over the 2,000,000 limit, so program becomes empty and the error names
        // 2500000.
        boolean tooBig = this.nodeMode && lua.length() > MAX_NODE_LUA_LENGTH;
        this.program = tooBig ? "" : lua;
        // Dropping the VM forces a fresh compile on the next tick. A non-null luaError, such as
        // the size error, blocks that compile.
        this.vm = null;
        this.luaError = tooBig
                ? "node program too big (" + lua.length()
                        + " characters of Lua; the limit is " + MAX_NODE_LUA_LENGTH + ")"
                : null;
        // Resetting the counter means the first step after a restart waits a full throttle
        // interval.
        this.ticksSinceStep = 0;
        this.outputText = "";
        this.setChanged();
        this.sync();
    }

    public String getOutputText() {
        return this.outputText;
    }

    public String getLuaError() {
        return this.luaError;
    }

    /**
     * Marks the block dirty and syncs, so the error is saved and also reaches the client screen.
     */
    private void setLuaError(String message) {
        this.luaError = message;
        this.setChanged();
        this.sync();
    }

    /**
     * Static shape for the block's ticker; it passes the work on to the instance.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, PlcBlockEntity plc) {
        plc.serverTick();
    }

    private void serverTick() {
        // A stopped PLC keeps its VM and counter, so setting running back to true resumes where it
        // paused.
        if (!this.running) return; // master switch off: the program is paused
        // Compiles only when there is no VM and no recorded error. A program that fails to compile
        // is tried once, not on every tick, until restart or a load clears the error.
        if (this.vm == null && this.luaError == null) {
            try {
                this.vm = LuaVM.compile(this.program, this);
            } catch (LuaSyntaxException e) {
                this.setLuaError(e.getMessage());
            }
        }
        if (this.vm == null) return; // no working program yet

        // Example with a throttle of 4: ticks 1 to 3 return early, tick 4 steps the VM and resets
        // the count. A throttle of 1 steps on every tick.
        this.ticksSinceStep++;
        if (this.ticksSinceStep < this.getEffectiveTickThrottle()) return;
        this.ticksSinceStep = 0;

        this.vm.step();
        // A runtime error reported by the VM is copied into luaError so the screen can show it.
        if (this.vm.getError() != null) {
            this.setLuaError(this.vm.getError());
        }
    }

    /** Resolves the transceiver linked on a channel, or null if none / not loaded / broken. */
    private PlcTransceiverBlockEntity resolveTransceiver(int channel) {
        // Rejects out-of-range channels, free or reserved slots, and positions whose block entity
        // is not a transceiver. Every device query below returns its neutral value when this gives
        // null.
        if (channel < 0 || channel >= CHANNEL_COUNT || this.level == null) return null;
        long raw = this.linkedTransceivers[channel];
        if (raw == EMPTY || raw == RESERVED) return null;
        return this.level.getBlockEntity(BlockPos.of(raw)) instanceof PlcTransceiverBlockEntity t ? t : null;
    }

    // --- LuaHost ---

    @Override
    public long worldTime() {
        // With no level, the world queries fall back to time 0, day, no rain, no thunder, day 0
        // and moon phase 0.
        return this.level == null ? 0 : this.level.getGameTime();
    }

    @Override
    public boolean worldIsDay() {
        return this.level == null || this.level.isDay();
    }

    @Override
    public boolean worldIsRaining() {
        return this.level != null && this.level.isRaining();
    }

    @Override
    public boolean worldIsThundering() {
        return this.level != null && this.level.isThundering();
    }

    @Override
    public long worldDay() {
        // Day time runs 24000 ticks per in-game day, so a day time of 50000 reports day 2.
        return this.level == null ? 0 : this.level.getDayTime() / 24000L;
    }

    @Override
    public int worldMoonPhase() {
        return this.level == null ? 0 : this.level.getMoonPhase();
    }

    /** Whether the device on the given channel is currently wired here. */
    @Override
    public boolean deviceConnected(int channel) {
        if (channel < 0 || channel >= CHANNEL_COUNT || this.level == null) return false;
        long raw = this.linkedTransceivers[channel];
        // Unlike resolveTransceiver, this checks isLoaded before reading the block entity at the
        // linked position.
        return raw != EMPTY && raw != RESERVED && this.level.isLoaded(BlockPos.of(raw))
                && this.level.getBlockEntity(BlockPos.of(raw)) instanceof PlcTransceiverBlockEntity;
    }

    @Override
    public Object memoryGet(String key) {
        return this.memory.get(key);
    }

    private static final int MEMORY_MAX_KEYS = 256;
    private static final int MEMORY_MAX_KEY_LENGTH = 64;
    private static final int MEMORY_MAX_TEXT_LENGTH = 1024;

    /**
     * Stores (or, for null, removes) a memory value: whitelisted value types only,
     * capped key and value sizes, and a cap on the number of keys. Rejected writes
     * report false instead of growing a block entity's NBT without limit.
     */
    @Override
    public boolean memorySet(String key, Object value) {
        // An empty key or one over 64 characters is refused. Removing with a null value reports
        // true even when the key was absent, and only marks the block dirty if something was
        // actually removed.
        if (key.isEmpty() || key.length() > MEMORY_MAX_KEY_LENGTH) return false;
        if (value == null) {
            if (this.memory.remove(key) != null) this.setChanged();
            return true;
        }
        // Numbers must already be Double; an Integer or any other type is refused, as is a String
        // over 1024 characters.
        boolean typeOk = value instanceof Double || value instanceof Boolean
                || (value instanceof String s && s.length() <= MEMORY_MAX_TEXT_LENGTH);
        if (!typeOk) return false;
        // At 256 keys, new keys are refused, but an existing key can still be overwritten.
        if (this.memory.size() >= MEMORY_MAX_KEYS && !this.memory.containsKey(key)) return false;
        this.memory.put(key, value);
        this.setChanged();
        return true;
    }

    @Override
    public String blockId(int channel) {
        // Each device query below has the same shape: resolve the channel, then ask the
        // transceiver, or return null, 0 or false when nothing usable is linked.
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getBlockId() : null;
    }

    @Override
    public Object blockProperty(int channel, String key) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getBlockProperty(key) : null;
    }

    @Override
    public Integer energyStored(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getEnergyStored() : null;
    }

    @Override
    public Integer energyCapacity(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getEnergyCapacity() : null;
    }

    @Override
    public String createHeatLevel(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        // Reads the transceiver's "blaze" block property and answers only when it is a String.
        return t != null && t.getBlockProperty("blaze") instanceof String heat ? heat : null;
    }

    @Override
    public java.util.Map<String, Object> createHeldItem(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getHeldItem() : null;
    }

    @Override
    public int inventoryTotal(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        // An unlinked channel reports 0, the same as an empty inventory; deviceConnected tells the
        // two apart.
        return t != null ? t.getInvTotal() : 0;
    }

    @Override
    public boolean inventoryIsFull(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null && t.isInvFull();
    }

    @Override
    public boolean inventoryIsEmpty(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null && t.isInvEmpty();
    }

    @Override
    public boolean inventoryHasTag(int channel, int slot, String tag) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null && t.invSlotHasTag(slot, tag);
    }

    @Override
    public int redstoneComparator(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getComparatorSignal() : 0;
    }

    @Override
    public Boolean kineticOverstressed(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.isKineticOverstressed() : null;
    }

    @Override
    public Double kineticSpin(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        Double speed = t != null ? t.getKineticSpeed() : null;
        // Reduces the speed to its sign: -32 gives -1.0, 0 gives 0.0, 64 gives 1.0.
        return speed != null ? Math.signum(speed) : null;
    }

    @Override
    public int fluidAmount(int channel, String fluidId) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getFluidAmount(fluidId) : 0;
    }

    @Override
    public Double fluidPercent(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getFluidPercent() : null;
    }

    @Override
    public boolean cartPresent(int channel) {
        // The cart queries answer only when the linked transceiver is a rail transceiver; other
        // transceivers get false, null or 0.
        return this.resolveTransceiver(channel) instanceof TransceiverRailBlockEntity rail
                && rail.isCartPresent();
    }

    @Override
    public String cartType(int channel) {
        return this.resolveTransceiver(channel) instanceof TransceiverRailBlockEntity rail
                ? rail.getCartType() : null;
    }

    @Override
    public int cartsPassed(int channel) {
        return this.resolveTransceiver(channel) instanceof TransceiverRailBlockEntity rail
                ? rail.getCartsPassed() : 0;
    }

    @Override
    public String cartDirection(int channel) {
        return this.resolveTransceiver(channel) instanceof TransceiverRailBlockEntity rail
                ? rail.getSendDirection() : null;
    }

    @Override
    public String cartSetDirection(int channel, String requested) {
        // The rail's own result for the requested direction is passed back unchanged; the result
        // is null when no rail is linked.
        return this.resolveTransceiver(channel) instanceof TransceiverRailBlockEntity rail
                ? rail.setSendDirection(requested) : null;
    }

    @Override
    public Integer inventorySize(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getInvSize() : null;
    }

    @Override
    public int inventoryUsedSlots(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getInvUsedSlots() : 0;
    }

    @Override
    public int inventoryFreeSlots(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getInvFreeSlots() : 0;
    }

    @Override
    public java.util.Map<Integer, java.util.Map<String, Object>> inventoryList(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        // Gives an empty map rather than null, so a program can iterate it on an unlinked channel.
        return t != null ? t.getInvList() : java.util.Map.of();
    }

    @Override
    public java.util.Map<String, Object> inventoryGet(int channel, int slot) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getInvSlot(slot) : null;
    }

    @Override
    public int inventoryCount(int channel, String item) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getInvCount(item) : 0;
    }

    @Override
    public Integer inventoryFindItem(int channel, String item) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getInvFindItem(item) : null;
    }

    @Override
    public int redstoneRead(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getRedstoneSignal() : 0;
    }

    @Override
    public boolean redstoneBlockPowered(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null && t.isSensedBlockPowered();
    }

    @Override
    public int redstonePulses(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getPulseCount() : 0;
    }

    @Override
    public String inventoryFilterItem(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getFilterItem() : null;
    }

    @Override
    public Double kineticSpeed(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getKineticSpeed() : null;
    }

    @Override
    public Double kineticStress(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getKineticStress() : null;
    }

    @Override
    public Double kineticStressCapacity(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getKineticStressCapacity() : null;
    }

    @Override
    public Integer kineticSetSpeed(int channel, int speed) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        // Passes back whatever the transceiver reports for the new speed, or null when nothing is
        // linked.
        return t != null ? t.setKineticSpeed(speed) : null;
    }

    @Override
    public String inventorySetFilter(int channel, String item) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.setFilterItem(item) : null;
    }

    @Override
    public Integer fluidTankCount(int channel) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getFluidTankCount() : null;
    }

    @Override
    public java.util.Map<String, Object> fluidGet(int channel, int tank) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        return t != null ? t.getFluidTank(tank) : null;
    }

    @Override
    public boolean redstoneWrite(int channel, int signal, String mode) {
        PlcTransceiverBlockEntity t = this.resolveTransceiver(channel);
        // Reports false both for an unlinked channel and when the transceiver rejects the write.
        return t != null && t.writeOutput(signal, mode);
    }

    /** Resolves the indicator light on a channel, or null. */
    private IndicatorLightBlockEntity resolveIndicator(int channel) {
        // Same checks as resolveTransceiver, over the indicator pool and indicator block entities.
        if (channel < 0 || channel >= CHANNEL_COUNT || this.level == null) return null;
        long raw = this.linkedIndicators[channel];
        if (raw == EMPTY || raw == RESERVED) return null;
        return this.level.getBlockEntity(BlockPos.of(raw)) instanceof IndicatorLightBlockEntity light ? light : null;
    }

    @Override
    public void indicatorWrite(int channel, int value) {
        IndicatorLightBlockEntity light = this.resolveIndicator(channel);
        // A write to a channel with no light is dropped without any signal to the program.
        if (light != null) light.setValue(value);
    }

    @Override
    public int indicatorRead(int channel) {
        IndicatorLightBlockEntity light = this.resolveIndicator(channel);
        return light != null ? light.getValue() : 0;
    }

    @Override
    public void log(String message) {
        // Runs only on the server, so client copies never build their own output.
        if (this.level == null || this.level.isClientSide) return;
        LOGGER.info("[PLC {}] {}", this.worldPosition, message);
        // Splitting with -1 keeps trailing empty lines. Empty output splits to a single empty
        // string, which is removed so the first message is not preceded by a blank line.
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.Arrays.asList(this.outputText.split("\n", -1)));
        if (lines.size() == 1 && lines.get(0).isEmpty()) lines.clear();
        // A message containing newlines is one entry now, but counts as several lines once the
        // next log call splits the joined text.
        lines.add(message);
        while (lines.size() > MAX_OUTPUT_LINES) lines.remove(0);
        this.outputText = String.join("\n", lines);
        this.setChanged();
        this.sync();
    }

    // --- Running / tick controls (server-authoritative, synced to clients) ---

    public boolean isRunning() {
        return this.running;
    }

    public void setRunning(boolean running) {
        // Saved and synced so the client screen shows the new state.
        this.running = running;
        this.setChanged();
        this.sync();
    }

    public int getTickThrottleOverride() {
        return this.tickThrottleOverride;
    }

    public void setTickThrottleOverride(int ticks) {
        // Any value of 0 or less, including the default -1, makes getEffectiveTickThrottle use the
        // config value.
        this.tickThrottleOverride = ticks;
        this.setChanged();
        this.sync();
    }

    /** The throttle actually in effect: the per-block override, else the config default. */
    public int getEffectiveTickThrottle() {
        // An override of 5 steps the VM every 5 ticks; an override of 0 or -1 falls back to
        // Config.TICK_THROTTLE.
        return this.tickThrottleOverride > 0 ? this.tickThrottleOverride : Config.TICK_THROTTLE.get();
    }

    // --- Channel allocation (shared by the linking sessions) ---

    /** A wiring session's hold on one channel, with the token that confirms or releases it. */
    public record ChannelReservation(int channel, long token) {}

    /**
     * The channel a new link should take: the first free one, else the channel whose
     * pending reservation is the oldest, so abandoned reservations can't permanently
     * lock the PLC out of linking. -1 when every channel holds a link.
     */
    private static int pickChannel(long[] links, long[] reservedAt) {
        // The scan returns the first EMPTY slot at once, even after passing reservations. Ties on
        // time keep the lower index because the comparison is strict.
        int oldestReserved = -1;
        for (int i = 0; i < CHANNEL_COUNT; i++) {
            if (links[i] == EMPTY) return i;
            // Example with all 64 channels taken: reservations at channel 1 (time 100) and channel
            // 2 (time 50) make channel 2 the pick.
            if (links[i] == RESERVED && (oldestReserved < 0 || reservedAt[i] < reservedAt[oldestReserved])) {
                oldestReserved = i;
            }
        }
        return oldestReserved;
    }

    /** Reserves a channel for a new link under a fresh non-zero token. */
    private ChannelReservation reserve(long[] links, long[] tokens, long[] reservedAt) {
        // Returns null when every channel holds a confirmed link or there is no level to draw time
        // and randomness from.
        int channel = pickChannel(links, reservedAt);
        if (channel < 0 || this.level == null) return null;
        long token;
        // Zero is the unreserved marker in the token arrays, so it is redrawn until a non-zero
        // value comes up.
        do {
            token = this.level.random.nextLong();
        } while (token == 0L);
        // Reclaiming an old reservation overwrites its token, so the earlier session's confirm or
        // release no longer matches.
        links[channel] = RESERVED;
        tokens[channel] = token;
        reservedAt[channel] = this.level.getGameTime();
        this.setChanged();
        this.sync();
        return new ChannelReservation(channel, token);
    }

    private static boolean holdsReservation(long[] links, long[] tokens, int channel, long token) {
        // A session holds a channel only while the slot is still RESERVED and its stored token
        // equals the one it was given.
        return channel >= 0 && channel < links.length
                && links[channel] == RESERVED && tokens[channel] == token;
    }

    /** Binds a reserved channel to the device's position if the token matches; the token is then spent. */
    private boolean confirm(long[] links, long[] tokens, long[] reservedAt, int channel, long token, BlockPos pos) {
        if (!holdsReservation(links, tokens, channel, token)) return false;
        // Once the position is stored the slot is no longer RESERVED, so a second confirm with the
        // same token fails.
        links[channel] = pos.asLong();
        tokens[channel] = 0;
        reservedAt[channel] = 0;
        this.setChanged();
        this.sync();
        return true;
    }

    /** Cancels and invalidates a reservation; inert if its token no longer matches. */
    private void release(long[] links, long[] tokens, long[] reservedAt, int channel, long token) {
        // A session whose channel was reclaimed cannot free the new holder's reservation, since
        // its token no longer matches.
        if (!holdsReservation(links, tokens, channel, token)) return;
        links[channel] = EMPTY;
        tokens[channel] = 0;
        reservedAt[channel] = 0;
        this.setChanged();
        this.sync();
    }

    /** Frees a channel only if it currently links the given position. */
    private void unlinkAt(long[] links, int channel, BlockPos pos) {
        // Only clears the slot if it still holds this exact position, so a device cannot free a
        // channel that has since been given to another device.
        if (channel < 0 || channel >= links.length || links[channel] != pos.asLong()) return;
        links[channel] = EMPTY;
        this.setChanged();
        this.sync();
    }

    /** Whether at least one transceiver channel is free to link. */
    public boolean hasFreeChannel() {
        // Counts reclaimable reservations as available, matching what reserveChannel can hand out.
        return pickChannel(this.linkedTransceivers, this.transceiverReservedAt) >= 0;
    }

    /** Reserves a free transceiver channel, or null if every channel holds a link. */
    public ChannelReservation reserveChannel() {
        return this.reserve(this.linkedTransceivers, this.transceiverTokens, this.transceiverReservedAt);
    }

    public boolean holdsTransceiverReservation(int channel, long token) {
        return holdsReservation(this.linkedTransceivers, this.transceiverTokens, channel, token);
    }

    public boolean confirmTransceiverPosition(int channel, long token, BlockPos transceiverPos) {
        return this.confirm(this.linkedTransceivers, this.transceiverTokens, this.transceiverReservedAt,
                channel, token, transceiverPos);
    }

    public void releaseTransceiverReservation(int channel, long token) {
        this.release(this.linkedTransceivers, this.transceiverTokens, this.transceiverReservedAt, channel, token);
    }

    public void unlinkChannel(int channel, BlockPos pos) {
        this.unlinkAt(this.linkedTransceivers, channel, pos);
    }

    /** Every wired device, transceivers first, then indicator lights. */
    public java.util.List<LinkedDeviceEntry> getLinkedDevices() {
        // Free and reserved slots are skipped. Channel numbers repeat across the two pools, so
        // each entry carries its device kind as well as its channel.
        java.util.List<LinkedDeviceEntry> devices = new java.util.ArrayList<>();
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            long raw = this.linkedTransceivers[channel];
            if (raw == EMPTY || raw == RESERVED) continue;
            BlockPos pos = BlockPos.of(raw);
            // A rail transceiver block entity at the position selects TRANSCEIVER_RAIL; otherwise,
            // or with no level, the entry is a plain TRANSCEIVER.
            boolean onRail = this.level != null
                    && this.level.getBlockEntity(pos) instanceof TransceiverRailBlockEntity;
            devices.add(new LinkedDeviceEntry(channel, pos,
                    onRail ? DeviceKind.TRANSCEIVER_RAIL : DeviceKind.TRANSCEIVER));
        }
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            long raw = this.linkedIndicators[channel];
            if (raw == EMPTY || raw == RESERVED) continue;
            devices.add(new LinkedDeviceEntry(channel, BlockPos.of(raw), DeviceKind.INDICATOR_LIGHT));
        }
        return devices;
    }

    /** Unlinks every channel and clears each linked device's back-reference. */
    public void unlinkAll(Level level) {
        // Uses the level passed in, not this.level. Reserved slots have no device to notify, so
        // they are only emptied.
        for (int i = 0; i < CHANNEL_COUNT; i++) {
            if (this.linkedTransceivers[i] != EMPTY) {
                if (this.linkedTransceivers[i] != RESERVED && level.getBlockEntity(BlockPos.of(this.linkedTransceivers[i])) instanceof PlcTransceiverBlockEntity t) t.clearLink();
                this.linkedTransceivers[i] = EMPTY;
            }
        }
        for (int i = 0; i < CHANNEL_COUNT; i++) {
            if (this.linkedIndicators[i] != EMPTY) {
                if (this.linkedIndicators[i] != RESERVED && level.getBlockEntity(BlockPos.of(this.linkedIndicators[i])) instanceof IndicatorLightBlockEntity light) light.clearLink();
                this.linkedIndicators[i] = EMPTY;
            }
        }
        // Zeroing the tokens makes every outstanding reservation token fail in confirm and release
        // afterwards.
        java.util.Arrays.fill(this.transceiverTokens, 0L);
        java.util.Arrays.fill(this.transceiverReservedAt, 0L);
        java.util.Arrays.fill(this.indicatorTokens, 0L);
        java.util.Arrays.fill(this.indicatorReservedAt, 0L);
    }

    /** Whether at least one indicator-light channel is free to link. */
    public boolean hasFreeIndicatorChannel() {
        return pickChannel(this.linkedIndicators, this.indicatorReservedAt) >= 0;
    }

    /** Reserves a free indicator-light channel, or null if every channel holds a link. */
    public ChannelReservation reserveIndicatorChannel() {
        return this.reserve(this.linkedIndicators, this.indicatorTokens, this.indicatorReservedAt);
    }

    public boolean holdsIndicatorReservation(int channel, long token) {
        return holdsReservation(this.linkedIndicators, this.indicatorTokens, channel, token);
    }

    public boolean confirmIndicatorPosition(int channel, long token, BlockPos indicatorPos) {
        return this.confirm(this.linkedIndicators, this.indicatorTokens, this.indicatorReservedAt,
                channel, token, indicatorPos);
    }

    public void releaseIndicatorReservation(int channel, long token) {
        this.release(this.linkedIndicators, this.indicatorTokens, this.indicatorReservedAt, channel, token);
    }

    public void unlinkIndicatorChannel(int channel, BlockPos pos) {
        this.unlinkAt(this.linkedIndicators, channel, pos);
    }

    // --- Sync & persistence ---

    private void sync() {
        // Only the server sends. UPDATE_CLIENTS makes the level push this block entity's update
        // packet to watching clients.
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing NodeMode reads as false, so a tag without it loads in Lua mode.
        this.nodeGraph = tag.contains("NodeGraph") ? tag.getCompound("NodeGraph") : null;
        this.nodeMode = tag.getBoolean("NodeMode");
        // The text is rebuilt only when the tag carries it. Client sync tags have Program and
        // NodeGraph stripped, so a client keeps its previous values instead of blanking them.
        if (tag.contains("Program") || tag.contains("NodeGraph")) {
            this.luaProgram = LongText.get(tag, "Program");
            // In node mode this compiles the loaded graph at once; the VM itself is built later by
            // serverTick.
            this.program = this.runningLua(); // VM rebuilds lazily on its first tick
        }
        // Sync tags have Usb removed, so a client load always leaves this slot empty.
        this.usbSlot.setItem(0, tag.contains("Usb")
                ? net.minecraft.world.item.ItemStack.parseOptional(registries, tag.getCompound("Usb"))
                : net.minecraft.world.item.ItemStack.EMPTY);
        this.outputText = tag.getString("Output");
        // luaError is saved only when present, so a missing key means no error and lets serverTick
        // compile.
        this.luaError = tag.contains("LuaError") ? tag.getString("LuaError") : null;
        // An absent flag reads as running, matching the field default.
        this.running = !tag.contains("Running") || tag.getBoolean("Running");
        this.tickThrottleOverride = tag.contains("TickThrottleOverride") ? tag.getInt("TickThrottleOverride") : -1;
        // Memory is stripped from sync tags too, so on a client this map is simply cleared.
        this.memory.clear();
        CompoundTag memTag = tag.getCompound("Memory");
        for (String key : memTag.getAllKeys()) {
            // Each value is restored by its tag type. Booleans are written as byte tags, so any
            // byte entry comes back as a Boolean, and entries of other types are skipped.
            if (memTag.contains(key, net.minecraft.nbt.Tag.TAG_DOUBLE)) this.memory.put(key, memTag.getDouble(key));
            else if (memTag.contains(key, net.minecraft.nbt.Tag.TAG_BYTE)) this.memory.put(key, memTag.getBoolean(key));
            else if (memTag.contains(key, net.minecraft.nbt.Tag.TAG_STRING)) this.memory.put(key, memTag.getString(key));
        }
        // The transceiver pool uses no prefix (Channels, Positions and so on); the indicator pool
        // prefixes each key with Indicator.
        loadPool(tag, "", this.linkedTransceivers, this.transceiverTokens, this.transceiverReservedAt);
        loadPool(tag, "Indicator", this.linkedIndicators, this.indicatorTokens, this.indicatorReservedAt);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Program text goes through LongText rather than putString.
        LongText.put(tag, "Program", this.luaProgram);
        if (!this.usbSlot.getItem(0).isEmpty()) tag.put("Usb", this.usbSlot.getItem(0).save(registries));
        if (this.nodeGraph != null) tag.put("NodeGraph", this.nodeGraph);
        tag.putBoolean("NodeMode", this.nodeMode);
        tag.putString("Output", this.outputText);
        // Written only when set, which is what loadAdditional uses to tell no error from an empty
        // one.
        if (this.luaError != null) tag.putString("LuaError", this.luaError);
        tag.putBoolean("Running", this.running);
        tag.putInt("TickThrottleOverride", this.tickThrottleOverride);
        CompoundTag memTag = new CompoundTag();
        this.memory.forEach((k, v) -> {
            // Mirrors the three value types memorySet allows; anything else would be left out of
            // the tag.
            if (v instanceof Double d) memTag.putDouble(k, d);
            else if (v instanceof Boolean b) memTag.putBoolean(k, b);
            else if (v instanceof String s) memTag.putString(k, s);
        });
        tag.put("Memory", memTag);
        // Channel -> device links survive a save/load.
        savePool(tag, "", this.linkedTransceivers, this.transceiverTokens, this.transceiverReservedAt);
        savePool(tag, "Indicator", this.linkedIndicators, this.indicatorTokens, this.indicatorReservedAt);
    }

    /** Occupied channels only; reservations are saved along with their tokens. */
    private static void savePool(CompoundTag tag, String prefix, long[] links, long[] tokens, long[] reservedAt) {
        // Writes four parallel arrays with one entry per occupied channel. Example: a link on
        // channel 0 and a reservation on channel 5 give Channels [0,5], Positions [p0,RESERVED],
        // and tokens and times at those same indices.
        java.util.List<Integer> channels = new java.util.ArrayList<>();
        for (int i = 0; i < links.length; i++) if (links[i] != EMPTY) channels.add(i);
        tag.putIntArray(prefix + "Channels", channels.stream().mapToInt(Integer::intValue).toArray());
        tag.putLongArray(prefix + "Positions", channels.stream().mapToLong(i -> links[i]).toArray());
        tag.putLongArray(prefix + "ReservationTokens", channels.stream().mapToLong(i -> tokens[i]).toArray());
        tag.putLongArray(prefix + "ReservedAt", channels.stream().mapToLong(i -> reservedAt[i]).toArray());
    }

    /** Drops out-of-range channels so reductions can't wedge a pool permanently full. */
    private static void loadPool(CompoundTag tag, String prefix, long[] links, long[] tokens, long[] reservedAt) {
        // Every slot is reset first, so a channel missing from the tag comes back free.
        java.util.Arrays.fill(links, EMPTY);
        java.util.Arrays.fill(tokens, 0L);
        java.util.Arrays.fill(reservedAt, 0L);
        int[] channels = tag.getIntArray(prefix + "Channels");
        long[] positions = tag.getLongArray(prefix + "Positions");
        long[] tokenList = tag.getLongArray(prefix + "ReservationTokens");
        long[] reservedAtList = tag.getLongArray(prefix + "ReservedAt");
        // The loop stops at the shorter of the channel and position arrays, so a mismatched pair
        // drops the extra entries.
        for (int k = 0; k < channels.length && k < positions.length; k++) {
            int channel = channels[k];
            if (channel < 0 || channel >= links.length) continue;
            links[channel] = positions[k];
            if (positions[k] == RESERVED) {
                // A reservation survives a save/load together with its token.
                tokens[channel] = k < tokenList.length ? tokenList[k] : 0;
                reservedAt[channel] = k < reservedAtList.length ? reservedAtList[k] : 0;
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Starts from a full save, then strips the program text, graph, USB stick and memory, so
        // clients get mode, output, error, run state, throttle and links.
        CompoundTag tag = this.saveWithoutMetadata(registries);
        tag.remove("Program");
        tag.remove("NodeGraph");
        tag.remove("Usb");
        tag.remove("Memory");
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the trimmed tag, not the full
        // save.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
