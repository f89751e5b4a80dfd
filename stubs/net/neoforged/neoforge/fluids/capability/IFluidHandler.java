// Host stand-in for NeoForge's IFluidHandler: written from the mod's callers, not the real NeoForge.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

/** Fluid tanks of a block or item, as the fluid-handler capability gives them. */
public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);
}
