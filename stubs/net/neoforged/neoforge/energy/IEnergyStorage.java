// Host stand-in for NeoForge's IEnergyStorage: written from the mod's callers, not the real NeoForge.
package net.neoforged.neoforge.energy;

/** Stored energy (FE) of a block, as the energy capability gives it. */
public interface IEnergyStorage {
    int getEnergyStored();

    int getMaxEnergyStored();
}
