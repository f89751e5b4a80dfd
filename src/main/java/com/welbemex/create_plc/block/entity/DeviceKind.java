/*
 * Enumerates three device kinds, each holding a fixed translation key that callers read back
 * through translationKey().
 */
package com.welbemex.create_plc.block.entity;

/** Kinds of PLC-addressable devices, each with its translation key. */
public enum DeviceKind {
    /**
     * Each key's suffix matches a block entity id registered in ModBlockEntities.
     */
    TRANSCEIVER("block.create_plc.plc_transceiver"),
    TRANSCEIVER_RAIL("block.create_plc.transceiver_rail"),
    INDICATOR_LIGHT("block.create_plc.indicator_light");

    private final String translationKey;

    DeviceKind(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return this.translationKey;
    }
}
