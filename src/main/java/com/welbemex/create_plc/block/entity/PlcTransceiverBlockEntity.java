package com.welbemex.create_plc.block.entity;

import com.welbemex.create_plc.block.PlcTransceiverBlock;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.slf4j.Logger;

/**
 * A transceiver linked to a PLC on one channel. It emits a 0-15 redstone output, counts pulses on
 * its own input, and reads or writes the block it is mounted on through capabilities, block state,
 * saved NBT, and Create behaviours reached by reflection.
 */
public class PlcTransceiverBlockEntity extends BlockEntity {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Create classes are referenced by fully-qualified name only and resolved through reflection at call time.
    private static final String CREATE_SCROLL_VALUE_BEHAVIOUR =
            "com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour";
    private static final String CREATE_BEHAVIOUR_TYPE = "com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType";
    private static final String CREATE_KINETIC_SCROLL_VALUE_BEHAVIOUR =
            "com.simibubi.create.content.kinetics.motor.KineticScrollValueBehaviour";
    private static final String CREATE_FILTERING_BEHAVIOUR =
            "com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour";
    /**
     * Static and shared by every transceiver, so only the first Create mismatch from any of them
     * is logged and later ones are silent.
     */
    private static boolean warnedCreateApiMismatch;

    @Nullable private BlockPos linkedPlc;
    /**
     * -1 means unlinked, and is always set together with a null linkedPlc.
     */
    private int channel = -1;
    private int outputValue;
    private boolean leverOutput;
    private int pulseCount; // rising edges seen
    /**
     * Persisted so that a reload with the input still powered does not count the held signal as a
     * fresh rising edge.
     */
    private int lastSignal; // last seen redstone level (for pulse edge detection)

    public PlcTransceiverBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.PLC_TRANSCEIVER.get(), pos, state);
    }

    protected PlcTransceiverBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The block sensed and emitted against. */
    protected BlockPos sensedPos() {
        // The sensed position comes from the block state, so it follows the block's current facing
        // rather than a stored value.
        return PlcTransceiverBlock.getSensedPos(this.worldPosition, this.getBlockState());
    }

    protected Direction sensedSide() {
        return PlcTransceiverBlock.getSensedSide(this.getBlockState());
    }

    public boolean isLinked() {
        return this.linkedPlc != null;
    }

    @Nullable
    public BlockPos getLinkedPlc() {
        return this.linkedPlc;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setLink(BlockPos plcPos, int channel) {
        // Stored immutable so that a mutable position passed by the caller cannot change the link
        // afterwards.
        this.linkedPlc = plcPos.immutable();
        this.channel = channel;
        this.setChanged();
        this.sync();
    }

    /** Drops the link and turns the output off. */
    public void clearLink() {
        this.linkedPlc = null;
        this.channel = -1;
        this.setChanged();
        this.sync();
        // The output is turned off after the link is cleared and synced. setOutput only saves and
        // syncs again if the output was not already 0 in plain mode.
        this.setOutputValue(0);
    }

    // --- Output side: redstone emission, 0-15 ---

    public int getOutputValue() {
        return this.outputValue;
    }

    public void setOutputValue(int value) {
        this.setOutput(value, false);
    }

    /** No option or "sealed" sets the plain output, "lever" a lever-style output; any other option is rejected. */
    public boolean writeOutput(int value, @Nullable String option) {
        // Matching is case-insensitive. Both null and "sealed" take the plain path.
        if (option == null || option.equalsIgnoreCase("sealed")) {
            this.setOutputValue(value);
        } else if (option.equalsIgnoreCase("lever")) {
            this.setOutput(value, true);
        } else {
            return false;
        }
        return true;
    }

    public boolean isLeverOutput() {
        return this.leverOutput;
    }

    private void setOutput(int value, boolean lever) {
        // Clamping happens before the no-change test, so 20 on an output already at 15 (or -3 on
        // an output at 0) is a no-op and sends no update.
        int clamped = Mth.clamp(value, 0, 15);
        // The old mode is captured before it is overwritten. Switching from lever back to plain
        // still takes the two-sided update below, so blocks next to this one are told the
        // lever-style power is gone.
        boolean wasLever = this.leverOutput;
        if (this.outputValue == clamped && wasLever == lever) {
            return;
        }
        this.outputValue = clamped;
        this.leverOutput = lever;
        this.setChanged();
        this.sync();
        // Neighbour updates run only on the server. On the client, or with no level yet, only the
        // stored fields and the dirty flag change.
        if (this.level != null && !this.level.isClientSide) {
            BlockPos mountedOn = this.sensedPos();
            Block block = this.getBlockState().getBlock();
            // A lever-style output powers through the mounted block as well, so both
            // neighbourhoods are notified.
            if (lever || wasLever) {
                // Lever output (or leaving it): update the neighbours of both this block and the block it is mounted on.
                this.level.updateNeighborsAt(this.worldPosition, block);
                this.level.updateNeighborsAt(mountedOn, block);
            } else {
                // Plain output: notify only the block it is mounted on.
                this.level.neighborChanged(mountedOn, block, this.worldPosition);
            }
        }
    }

    // --- Sensing: everything reads the block this transceiver is mounted on ---

    @Nullable
    protected IItemHandler sensedInventory() {
        if (this.level == null) {
            return null;
        }
        return this.level.getCapability(Capabilities.ItemHandler.BLOCK, this.sensedPos(), this.sensedSide());
    }

    @Nullable
    private IFluidHandler sensedFluidHandler() {
        if (this.level == null) {
            return null;
        }
        return this.level.getCapability(Capabilities.FluidHandler.BLOCK, this.sensedPos(), this.sensedSide());
    }

    // --- Fluid methods: through the FluidHandler capability ---

    @Nullable
    public Integer getFluidTankCount() {
        IFluidHandler handler = this.sensedFluidHandler();
        return handler != null ? handler.getTanks() : null;
    }

    /** 1-based tank read (Lua's slot convention) — an empty tank reads as null. */
    @Nullable
    public Map<String, Object> getFluidTank(int tank1Based) {
        IFluidHandler handler = this.sensedFluidHandler();
        // The bounds are checked before the 0-based conversion, so 0 and values past the tank
        // count read as null instead of reaching the handler.
        if (handler == null || tank1Based < 1 || tank1Based > handler.getTanks()) {
            return null;
        }
        int tank = tank1Based - 1;
        FluidStack stack = handler.getFluidInTank(tank);
        if (stack.isEmpty()) {
            return null;
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("fluid", BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString());
        entry.put("amount", stack.getAmount());
        entry.put("capacity", handler.getTankCapacity(tank));
        return entry;
    }

    @Nullable
    public Integer getInvSize() {
        IItemHandler inv = this.sensedInventory();
        return inv != null ? inv.getSlots() : null;
    }

    public int getInvUsedSlots() {
        IItemHandler inv = this.sensedInventory();
        if (inv == null) {
            return 0;
        }
        int used = 0;
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            if (!inv.getStackInSlot(slot).isEmpty()) {
                used++;
            }
        }
        return used;
    }

    public int getInvFreeSlots() {
        IItemHandler inv = this.sensedInventory();
        // The capability is queried twice. For example, 27 slots with 5 occupied gives 22.
        return inv == null ? 0 : inv.getSlots() - this.getInvUsedSlots();
    }

    /** Total item count across all slots (stack sizes, not distinct slots). */
    public int getInvTotal() {
        IItemHandler inv = this.sensedInventory();
        if (inv == null) {
            return 0;
        }
        int total = 0;
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            total += inv.getStackInSlot(slot).getCount();
        }
        return total;
    }

    /** True when every slot is at its own effective limit — an empty (0-slot) inventory reads as not full. */
    public boolean isInvFull() {
        IItemHandler inv = this.sensedInventory();
        if (inv == null || inv.getSlots() == 0) {
            return false;
        }
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack stack = inv.getStackInSlot(slot);
            // The effective limit is the smaller of the item's own stack size and the slot limit.
            // For example, 16 ender pearls in a 64-item slot already count as full. Any empty slot
            // makes the inventory not full.
            if (stack.isEmpty() || stack.getCount() < Math.min(stack.getMaxStackSize(), inv.getSlotLimit(slot))) {
                return false;
            }
        }
        return true;
    }

    public boolean isInvEmpty() {
        // With no inventory this reads false, as isInvFull does, so "not empty" and "not full"
        // both hold for a block without one.
        return this.sensedInventory() != null && this.getInvTotal() == 0;
    }

    /** 1-based slot check against an item tag ("minecraft:logs" or "#minecraft:logs"). */
    public boolean invSlotHasTag(int slot1Based, String tag) {
        IItemHandler inv = this.sensedInventory();
        // A leading "#" is dropped before parsing, and an id that does not parse reads as false
        // rather than throwing.
        ResourceLocation id = ResourceLocation.tryParse(tag.startsWith("#") ? tag.substring(1) : tag);
        if (inv == null || id == null || slot1Based < 1 || slot1Based > inv.getSlots()) {
            return false;
        }
        return inv.getStackInSlot(slot1Based - 1).is(TagKey.create(Registries.ITEM, id));
    }

    /** The first (lowest-slot) stack in the sensed inventory. Empty reads as null. */
    @Nullable
    public Map<String, Object> getHeldItem() {
        IItemHandler inv = this.sensedInventory();
        if (inv == null) {
            return null;
        }
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack stack = inv.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                return slotEntry(stack);
            }
        }
        return null;
    }

    /** Summed amount of one fluid (by registry id, "minecraft:water") across every tank. */
    public int getFluidAmount(String fluidId) {
        IFluidHandler handler = this.sensedFluidHandler();
        ResourceLocation id = ResourceLocation.tryParse(fluidId);
        if (handler == null || id == null) {
            return 0;
        }
        int total = 0;
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack stack = handler.getFluidInTank(tank);
            // Matching is by the fluid's registry key against the parsed id, so an id that does
            // not parse returns 0.
            if (!stack.isEmpty() && BuiltInRegistries.FLUID.getKey(stack.getFluid()).equals(id)) {
                total += stack.getAmount();
            }
        }
        return total;
    }

    /** Percent-full of all sensed tanks (total amount / total capacity) — null with no capacity. */
    @Nullable
    public Double getFluidPercent() {
        IFluidHandler handler = this.sensedFluidHandler();
        if (handler == null) {
            return null;
        }
        // The sums are longs so that many large tanks cannot overflow int. For example, tanks at
        // 500/1000 and 0/1000 give 25.0.
        long amount = 0;
        long capacity = 0;
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            amount += handler.getFluidInTank(tank).getAmount();
            capacity += handler.getTankCapacity(tank);
        }
        // Zero total capacity, including a handler with no tanks, reads as null rather than
        // dividing by zero.
        return capacity > 0 ? amount * 100.0 / capacity : null;
    }

    // --- Block-state methods ---

    @Nullable
    public String getBlockId() {
        if (this.level == null) {
            return null;
        }
        return BuiltInRegistries.BLOCK.getKey(this.level.getBlockState(this.sensedPos()).getBlock()).toString();
    }

    /** Reads one named BlockState property by string name; booleans/ints stay typed, everything else is its serialized name. */
    @Nullable
    public Object getBlockProperty(String name) {
        if (this.level == null) {
            return null;
        }
        BlockState state = this.level.getBlockState(this.sensedPos());
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals(name)) {
                return propertyValue(state, property);
            }
        }
        return null;
    }

    private static <T extends Comparable<T>> Object propertyValue(BlockState state, Property<T> property) {
        T value = state.getValue(property);
        // Booleans and integers stay typed. Any other value, such as an enum, becomes its
        // serialized state name.
        return value instanceof Boolean || value instanceof Integer ? value : property.getName(value);
    }

    // --- Energy methods: the standard IEnergyStorage capability ---

    @Nullable
    private IEnergyStorage sensedEnergy() {
        return this.level == null ? null : this.level.getCapability(Capabilities.EnergyStorage.BLOCK, this.sensedPos(), this.sensedSide());
    }

    /** FE stored — a block with no energy capability reads as null, not 0. */
    @Nullable
    public Integer getEnergyStored() {
        IEnergyStorage energy = this.sensedEnergy();
        return energy != null ? energy.getEnergyStored() : null;
    }

    @Nullable
    public Integer getEnergyCapacity() {
        IEnergyStorage energy = this.sensedEnergy();
        return energy != null ? energy.getMaxEnergyStored() : null;
    }

    // --- Comparator signal: the sensed block's own analog output (0 when it has none) ---

    public int getComparatorSignal() {
        if (this.level == null) {
            return 0;
        }
        BlockPos pos = this.sensedPos();
        BlockState state = this.level.getBlockState(pos);
        return state.hasAnalogOutputSignal() ? state.getAnalogOutputSignal(this.level, pos) : 0;
    }

    /** Strict comparison: stress equal to capacity is not overstressed. */
    @Nullable
    public Boolean isKineticOverstressed() {
        Double stress = this.getKineticStress();
        Double capacity = this.getKineticStressCapacity();
        // Null when either stress or capacity is unreadable.
        return stress != null && capacity != null ? stress > capacity : null;
    }

    /** Slot → item of every occupied slot (1-based, the Lua slot convention; empty slots omitted). */
    public Map<Integer, Map<String, Object>> getInvList() {
        Map<Integer, Map<String, Object>> result = new LinkedHashMap<>();
        IItemHandler inv = this.sensedInventory();
        if (inv == null) {
            return result;
        }
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack stack = inv.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                result.put(slot + 1, slotEntry(stack));
            }
        }
        return result;
    }

    /** One 1-based slot's stack as {item, count}. */
    @Nullable
    public Map<String, Object> getInvSlot(int slot1Based) {
        IItemHandler inv = this.sensedInventory();
        if (inv == null || slot1Based < 1 || slot1Based > inv.getSlots()) {
            return null;
        }
        ItemStack stack = inv.getStackInSlot(slot1Based - 1);
        return stack.isEmpty() ? null : slotEntry(stack);
    }

    /** Total count of one item id across every slot. */
    public int getInvCount(String itemId) {
        IItemHandler inv = this.sensedInventory();
        Item item = resolveItem(itemId);
        if (inv == null || item == null) {
            return 0;
        }
        int total = 0;
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack stack = inv.getStackInSlot(slot);
            if (stack.getItem() == item) {
                total += stack.getCount();
            }
        }
        return total;
    }

    @Nullable
    public Integer getInvFindItem(String itemId) {
        IItemHandler inv = this.sensedInventory();
        Item item = resolveItem(itemId);
        if (inv == null || item == null) {
            return null;
        }
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            if (inv.getStackInSlot(slot).getItem() == item) {
                return slot + 1;
            }
        }
        return null;
    }

    private static Map<String, Object> slotEntry(ItemStack stack) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        entry.put("count", stack.getCount());
        return entry;
    }

    @Nullable
    private static Item resolveItem(String itemId) {
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        // getOptional yields empty for an unregistered id, so an unknown id becomes null instead
        // of a default item.
        return rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
    }

    /**
     * The sensed block entity's save tag. The Create read methods below take their values ("Filter", "Speed",
     * "Network") straight from this NBT instead of from live behaviour objects. Null without a block entity.
     */
    @Nullable
    private CompoundTag sensedBlockEntityNbt() {
        if (this.level == null) {
            return null;
        }
        // Every call serialises the whole sensed block entity. isKineticOverstressed therefore
        // does two full saves per read.
        return (Object) this.level.getBlockEntity(this.sensedPos()) instanceof BlockEntity sensedEntity
                ? sensedEntity.saveWithoutMetadata(this.level.registryAccess()) : null;
    }

    /** The sensed block's item filter — null when the block has no filter or the filter is empty. */
    @Nullable
    public String getFilterItem() {
        CompoundTag tag = this.sensedBlockEntityNbt();
        if (tag == null || !tag.contains("Filter")) {
            return null;
        }
        // level is non-null here, because a non-null tag can only come from a non-null level.
        ItemStack filter = ItemStack.parseOptional(this.level.registryAccess(), tag.getCompound("Filter"));
        return filter.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(filter.getItem()).toString();
    }

    @Nullable
    public Double getKineticSpeed() {
        CompoundTag tag = this.sensedBlockEntityNbt();
        return tag != null && tag.contains("Speed") ? (double) tag.getFloat("Speed") : null;
    }

    @Nullable
    public Double getKineticStress() {
        CompoundTag tag = this.sensedBlockEntityNbt();
        return tag != null && tag.contains("Network") ? (double) tag.getCompound("Network").getFloat("Stress") : null;
    }

    @Nullable
    public Double getKineticStressCapacity() {
        CompoundTag tag = this.sensedBlockEntityNbt();
        return tag != null && tag.contains("Network") ? (double) tag.getCompound("Network").getFloat("Capacity") : null;
    }

    /**
     * Writes the sensed block's target speed through Create's kinetic scroll-value behaviour and returns the value
     * read back from it. Null when the sensed block has no such behaviour, Create is missing, or the call fails.
     */
    @Nullable
    public Integer setKineticSpeed(int rpm) {
        try {
            Object behaviour = this.sensedCreateBehaviour(CREATE_SCROLL_VALUE_BEHAVIOUR);
            if (behaviour == null) {
                return null;
            }
            // Create classes are looked up without initialising them, through the loader that
            // loaded the sensed block entity, so they resolve wherever Create's classes live.
            if (!Class.forName(CREATE_KINETIC_SCROLL_VALUE_BEHAVIOUR, false, behaviour.getClass().getClassLoader())
                    .isInstance(behaviour)) {
                return null; // scroll behaviour, but not the kinetic one
            }
            behaviour.getClass().getMethod("setValue", int.class).invoke(behaviour, rpm);
            // The value is read back rather than echoing rpm, so the caller sees what the
            // behaviour actually kept.
            return (Integer) behaviour.getClass().getMethod("getValue").invoke(behaviour);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            warnCreateApiMismatch("plc.kinetic.setSpeed", e);
            return null;
        }
    }

    /**
     * Sets (or, with a null or empty id, clears) the sensed block's filter through FilteringBehaviour.setFilter.
     * Returns the resulting filter id as read back through the behaviour ("" when cleared); null for an unknown id,
     * no filtering behaviour, no Create, or a rejected item.
     */
    @Nullable
    public String setFilterItem(@Nullable String itemId) {
        ItemStack stack = ItemStack.EMPTY;
        if (itemId != null && !itemId.isEmpty()) {
            Item item = resolveItem(itemId);
            if (item == null) {
                return null; // unknown id
            }
            stack = new ItemStack(item);
        }
        try {
            Object behaviour = this.sensedCreateBehaviour(CREATE_FILTERING_BEHAVIOUR);
            if (behaviour == null) {
                return null;
            }
            // This is checked before setFilter, so an item without a fluid-handler capability is
            // refused for a fluid filter without touching the behaviour.
            if (!stack.isEmpty() && isFluidFilter(behaviour)
                    && stack.getCapability(Capabilities.FluidHandler.ITEM) == null) {
                return null; // a fluid filter holds fluid containers only
            }
            // setFilter's boolean result decides acceptance. A rejected item leaves null as the
            // answer instead of reading the filter back.
            boolean accepted = (boolean) behaviour.getClass().getMethod("setFilter", ItemStack.class).invoke(behaviour, stack);
            if (!accepted) {
                return null; // the filter slot cannot hold this item
            }
            ItemStack now = (ItemStack) behaviour.getClass().getMethod("getFilter").invoke(behaviour);
            return now.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(now.getItem()).toString();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            warnCreateApiMismatch("plc.inventory.setFilter", e);
            return null;
        }
    }

    /** Reads the behaviour's fluidFilter flag, searching the field up the class hierarchy. */
    private static boolean isFluidFilter(Object behaviour) throws ReflectiveOperationException {
        Class<?> c = behaviour.getClass();
        // getDeclaredField only sees fields declared by that exact class, so each superclass is
        // tried in turn. setAccessible is needed because the field need not be public.
        while (c != null) {
            try {
                Field field = c.getDeclaredField("fluidFilter");
                field.setAccessible(true);
                return field.getBoolean(behaviour);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        // No class in the chain declares the field. The callers catch this as an API mismatch.
        throw new NoSuchFieldException("fluidFilter");
    }

    /**
     * The sensed block entity's Create behaviour of the given class — null on the client, without a block entity,
     * or for a block entity without getBehaviour. Other reflection failures propagate to the caller.
     */
    @Nullable
    private Object sensedCreateBehaviour(String behaviourClassName) throws ReflectiveOperationException {
        // Returning null on the client means every Create write only ever happens on the server.
        if (this.level == null || this.level.isClientSide) {
            return null;
        }
        BlockEntity sensed = this.level.getBlockEntity(this.sensedPos());
        if (sensed == null) {
            return null;
        }
        ClassLoader loader = sensed.getClass().getClassLoader();
        // A ClassNotFoundException here is not caught locally; it reaches the caller's catch,
        // which treats it as Create being absent.
        Class<?> behaviourTypeClass = Class.forName(CREATE_BEHAVIOUR_TYPE, false, loader);
        Method getBehaviour;
        try {
            getBehaviour = sensed.getClass().getMethod("getBehaviour", behaviourTypeClass);
        } catch (NoSuchMethodException notACreateBlock) {
            return null; // not a Create block
        }
        // TYPE is a static field, hence the null receiver.
        Object type = Class.forName(behaviourClassName, false, loader).getField("TYPE").get(null);
        return getBehaviour.invoke(sensed, type);
    }

    private static void warnCreateApiMismatch(String function, Throwable e) {
        if (!warnedCreateApiMismatch) {
            warnedCreateApiMismatch = true;
            LOGGER.warn("{}: Create's behaviour API didn't match what was expected", function, e);
        }
    }

    // --- Input sensing: this block's own power ---

    public int getRedstoneSignal() {
        return this.level != null ? this.level.getBestNeighborSignal(this.worldPosition) : 0;
    }

    /** Rising edges seen on this block's redstone input. */
    public int getPulseCount() {
        return this.pulseCount;
    }

    /**
     * Only a change from 0 to any level above 0 counts as a pulse. Changes between non-zero levels
     * do not, so the sequence 0, 7, 12, 0, 3 counts 2. The count is saved but not sent to clients
     * here.
     */
    public void onNeighborSignalChanged() {
        int signal = this.getRedstoneSignal();
        if (signal > 0 && this.lastSignal == 0) {
            this.pulseCount++;
        }
        if (signal != this.lastSignal) {
            this.lastSignal = signal;
            this.setChanged();
        }
    }

    public boolean isSensedBlockPowered() {
        if (this.level == null) {
            return false;
        }
        BlockState sensedState = this.level.getBlockState(this.sensedPos());
        // hasProperty is checked first because getValue throws for a property the state does not
        // have, so blocks without POWERED read as false.
        return sensedState.hasProperty(BlockStateProperties.POWERED) && sensedState.getValue(BlockStateProperties.POWERED);
    }

    private void sync() {
        if (this.level != null && !this.level.isClientSide) {
            // Only UPDATE_CLIENTS is passed, so clients are resynced without a block update or
            // neighbour notification.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing PlcPos means unlinked. Both fields are reset explicitly so that loading an
        // unlinked tag (also used for client updates) clears a stale link.
        if (tag.contains("PlcPos")) {
            this.linkedPlc = BlockPos.of(tag.getLong("PlcPos"));
            this.channel = tag.getInt("Channel");
        } else {
            this.linkedPlc = null;
            this.channel = -1;
        }
        // Absent keys read as 0 or false, so older saves load with the output off and the pulse
        // count at zero.
        this.outputValue = tag.getInt("Output");
        this.leverOutput = tag.getBoolean("LeverOutput");
        this.pulseCount = tag.getInt("PulseCount");
        this.lastSignal = tag.getInt("LastSignal");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.linkedPlc != null) {
            tag.putLong("PlcPos", this.linkedPlc.asLong());
            tag.putInt("Channel", this.channel);
        }
        tag.putInt("Output", this.outputValue);
        tag.putBoolean("LeverOutput", this.leverOutput);
        tag.putInt("PulseCount", this.pulseCount);
        tag.putInt("LastSignal", this.lastSignal);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update carries the full save data: link, channel, output, lever mode, pulse
        // count and last signal.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
