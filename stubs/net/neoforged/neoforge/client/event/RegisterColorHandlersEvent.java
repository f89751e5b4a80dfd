// Host stand-in for NeoForge's RegisterColorHandlersEvent: written from the mod's callers, not the real loader.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;

/** Tint handler registration events, posted on the mod bus. */
public abstract class RegisterColorHandlersEvent extends Event {

    /** Registers block tints into {@code Minecraft.getInstance().getBlockColors()}. */
    public static class Block extends RegisterColorHandlersEvent {

        public BlockColors getBlockColors() {
            return Minecraft.getInstance().getBlockColors();
        }

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            getBlockColors().register(color, blocks);
        }
    }
}
