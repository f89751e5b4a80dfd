package com.welbemex.create_plc.lua;

import java.util.Map;

/**
 * Callbacks through which Lua scripts reach the outside world. Every method has a harmless
 * default, so a host only overrides what it actually supports.
 */
public interface LuaHost {

    default void log(String message) {}

    /**
     * A script sees these defaults instead of an error, so on a host without support a zero
     * reading looks the same as a real one.
     */
    default long worldTime() {
        return 0L;
    }

    /**
     * Defaults to true, so a host without a day cycle always reports day.
     */
    default boolean worldIsDay() {
        return true;
    }

    default boolean worldIsRaining() {
        return false;
    }

    default boolean worldIsThundering() {
        return false;
    }

    /** Elapsed in-game days. */
    default long worldDay() {
        return 0L;
    }

    default int worldMoonPhase() {
        return 0;
    }

    default boolean deviceConnected(int channel) {
        return false;
    }

    /** Read one persistent memory value, or null when nothing is stored. */
    default Object memoryGet(String key) {
        return null;
    }

    /** Write one persistent memory value. */
    default boolean memorySet(String key, Object value) {
        // The default stores nothing, so a following memoryGet still yields null.
        return false;
    }

    /** Registry id of the block on a channel, e.g. {@code "minecraft:hopper"}. */
    default String blockId(int channel) {
        return null;
    }

    /** One block property read off the block state on a channel. */
    default Object blockProperty(int channel, String property) {
        return null;
    }

    /**
     * Boxed return types let the default be null, which stays distinct from a real reading of 0.
     */
    default Integer energyStored(int channel) {
        return null;
    }

    default Integer energyCapacity(int channel) {
        return null;
    }

    default String createHeatLevel(int channel) {
        return null;
    }

    default Map<String, Object> createHeldItem(int channel) {
        return null;
    }

    default boolean cartPresent(int channel) {
        return false;
    }

    default String cartType(int channel) {
        return null;
    }

    default int cartsPassed(int channel) {
        return 0;
    }

    default String cartDirection(int channel) {
        return null;
    }

    default String cartSetDirection(int channel, String direction) {
        return null;
    }

    default Integer inventorySize(int channel) {
        return null;
    }

    /** Number of slots holding an item (vs {@link #inventorySize}). */
    default int inventoryUsedSlots(int channel) {
        return 0;
    }

    default int inventoryFreeSlots(int channel) {
        return 0;
    }

    /** Details of every slot holding an item, keyed by slot. */
    default Map<Integer, Map<String, Object>> inventoryList(int channel) {
        // This default is an empty map rather than null, so callers can iterate the result without
        // a null check.
        return Map.of();
    }

    /** Details of one slot, or null for an empty one. */
    default Map<String, Object> inventoryGet(int channel, int slot) {
        return null;
    }

    /** Total count of one item type across every slot. */
    default int inventoryCount(int channel, String itemId) {
        return 0;
    }

    /** First slot holding the item, or null when absent. */
    default Integer inventoryFindItem(int channel, String itemId) {
        return null;
    }

    default int inventoryTotal(int channel) {
        return 0;
    }

    default boolean inventoryIsFull(int channel) {
        return false;
    }

    default boolean inventoryIsEmpty(int channel) {
        // inventoryIsFull and inventoryIsEmpty both default to false, so a host without support
        // reports neither.
        return false;
    }

    /** Whether a slot's stack carries the given item tag. */
    default boolean inventoryHasTag(int channel, int slot, String tag) {
        return false;
    }

    default int redstoneComparator(int channel) {
        return 0;
    }

    default int redstoneRead(int channel) {
        return 0;
    }

    /** Whether the block on a channel is receiving any redstone power. */
    default boolean redstoneBlockPowered(int channel) {
        return false;
    }

    default int redstonePulses(int channel) {
        return 0;
    }

    /** A filter device's configured item, or null when unfiltered or absent. */
    default String inventoryFilterItem(int channel) {
        return null;
    }

    default Double kineticSpeed(int channel) {
        return null;
    }

    default Double kineticStress(int channel) {
        return null;
    }

    default Double kineticStressCapacity(int channel) {
        return null;
    }

    /**
     * The return type is Boolean, not boolean, so the default can be null instead of a definite
     * false.
     */
    default Boolean kineticOverstressed(int channel) {
        return null;
    }

    default Double kineticSpin(int channel) {
        return null;
    }

    default Integer kineticSetSpeed(int channel, int rpm) {
        return null;
    }

    default String inventorySetFilter(int channel, String itemId) {
        return null;
    }

    /** Number of tanks on a tank-bearing device. */
    default Integer fluidTankCount(int channel) {
        return null;
    }

    /** Contents of one tank. */
    default Map<String, Object> fluidGet(int channel, int tank) {
        return null;
    }

    /** Total of a fluid across every tank. */
    default int fluidAmount(int channel, String fluidId) {
        return 0;
    }

    default Double fluidPercent(int channel) {
        return null;
    }

    /**
     * The default reports false. indicatorWrite below has no result at all.
     */
    default boolean redstoneWrite(int channel, int value, String option) {
        return false;
    }

    default void indicatorWrite(int channel, int value) {}

    default int indicatorRead(int channel) {
        return 0;
    }
}
