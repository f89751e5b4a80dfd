package com.welbemex.create_plc.block.entity;

import net.minecraft.core.BlockPos;

/**
 * One external device linked to a PLC, for labelling the wiring panel. {@code kind} decides the
 * device's name.
 */
public record LinkedDeviceEntry(int channel, BlockPos pos, DeviceKind kind) {
}
