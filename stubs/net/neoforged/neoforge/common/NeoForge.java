// Host stand-in for NeoForge's NeoForge: written from the mod's callers, not the real loader.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    private NeoForge() {}

    /** The game bus (server starting and other game events). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
