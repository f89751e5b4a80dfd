package com.welbemex.create_plc.block.entity;

import net.minecraft.core.BlockPos;

/**
 * Satu perangkat eksternal tertaut ke PLC, untuk pelabelan panel wiring. {@code kind} menentukan
 * nama perangkat.
 */
public record LinkedDeviceEntry(int channel, BlockPos pos, DeviceKind kind) {
}
