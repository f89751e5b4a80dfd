// Host stand-in for NeoForge's ICapabilityProvider: written from the mod's callers, not the real NeoForge.
package net.neoforged.neoforge.capabilities;

import javax.annotation.Nullable;

/** Answers a capability for an object (block entity, entity or item stack); null means "none". */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
