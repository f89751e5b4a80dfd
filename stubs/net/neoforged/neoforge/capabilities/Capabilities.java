// Host stand-in for NeoForge's Capabilities: written from the mod's callers, not the real NeoForge.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/** The standard capabilities. The host's own chest and chest minecart answer the item ones. */
public final class Capabilities {
    private Capabilities() {}

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, Direction> BLOCK = new BlockCapability<>("item_handler");
        public static final EntityCapability<IItemHandler, Void> ENTITY = new EntityCapability<>("item_handler");
        public static final ItemCapability<IItemHandler, Void> ITEM = new ItemCapability<>("item_handler");

        static {
            IBlockCapabilityProvider<IItemHandler, Direction> container = (level, pos, state, be, side) ->
                    be instanceof BaseContainerBlockEntity c ? c.getItemHandler() : null;
            // This stub registers item handlers only for the chest block and the chest minecart;
            // NeoForge also registers them for other vanilla containers such as barrels, hoppers
            // and furnaces.
            BLOCK.register(Blocks.CHEST, container);
            ENTITY.register(EntityType.CHEST_MINECART, (cart, context) -> ((MinecartChest) cart).getItemHandler());
        }

        private ItemHandler() {}
    }

    public static final class FluidHandler {
        public static final BlockCapability<IFluidHandler, Direction> BLOCK = new BlockCapability<>("fluid_handler");
        public static final ItemCapability<IFluidHandler, Void> ITEM = new ItemCapability<>("fluid_handler");

        private FluidHandler() {}
    }

    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK = new BlockCapability<>("energy");

        private EnergyStorage() {}
    }
}
