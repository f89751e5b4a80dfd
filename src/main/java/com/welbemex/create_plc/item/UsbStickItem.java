/*
 * Moves PLC programs between a block entity and a USB stick item. copyFromPlc saves the PLC's
 * current program through ProgramStore and leaves only a UsbProgramRef on the stick. loadOntoPlc
 * and the tooltip read the stick in the same priority: the saved reference, then an inline node
 * graph, then inline Lua. Every outcome is returned as a translatable message for the caller to
 * show.
 */
package com.welbemex.create_plc.item;

import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.welbemex.create_plc.storage.ProgramStore;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * A portable program/node-graph cartridge. Programs copied onto the stick are saved on the
 * server through {@link ProgramStore}; the stick keeps a {@link UsbProgramRef reference} to them.
 * Sticks carrying an inline Lua program or node graph are still read.
 */
public class UsbStickItem extends Item {

    public UsbStickItem(Properties properties) {
        super(properties);
    }

    /** Removes every program component from the stick. */
    private static void clear(ItemStack stack) {
        // All three components are removed so that the read priority can never pick up a stale
        // inline program left beside a new reference.
        stack.remove(ModDataComponents.USB_PROGRAM_REF.get());
        stack.remove(ModDataComponents.USB_PROGRAM.get());
        stack.remove(ModDataComponents.USB_NODE_GRAPH.get());
    }

    /** Saves the plc's program (node graph or Lua) and points the stick at it. An empty plc blanks the stick. */
    public static Component copyFromPlc(MinecraftServer server, ItemStack stack, PlcBlockEntity plc) {
        ProgramStore.Program program;
        int size;
        // The PLC's current mode decides which of its two programs is saved; the other is ignored.
        if (plc.isNodeMode()) {
            CompoundTag graph = plc.getNodeGraph();
            if (graph == null) {
                clear(stack);
                return Component.translatable("message.create_plc.usb_written_blank");
            }
            program = new ProgramStore.Program(true, "", graph);
            // The size is the number of compound entries in "Nodes"; a graph without that list
            // counts as 0.
            size = graph.getList("Nodes", Tag.TAG_COMPOUND).size();
        } else {
            String lua = plc.getLuaProgram();
            if (lua.isEmpty()) {
                clear(stack);
                return Component.translatable("message.create_plc.usb_written_blank");
            }
            program = new ProgramStore.Program(false, lua, null);
            // The size is a line count, so "a\nb" gives 2.
            size = countLines(lua);
        }
        UUID id = ProgramStore.save(server, program);
        // A null id means the save failed. The stick is left untouched, so its previous program
        // survives.
        if (id == null) {
            return Component.translatable("message.create_plc.usb_save_failed").withStyle(ChatFormatting.RED);
        }
        clear(stack);
        stack.set(ModDataComponents.USB_PROGRAM_REF.get(), new UsbProgramRef(id, program.nodes(), size));
        return Component.translatable(program.nodes() ? "message.create_plc.usb_written_nodes" : "message.create_plc.usb_written", size);
    }

    /** Loads the stick's program onto the plc: the saved reference first, then an inline node graph, then inline Lua. */
    public static Component loadOntoPlc(MinecraftServer server, ItemStack stack, PlcBlockEntity plc) {
        UsbProgramRef ref = stack.get(ModDataComponents.USB_PROGRAM_REF.get());
        if (ref != null) {
            ProgramStore.Program program = ProgramStore.load(server, ref.id());
            // A dangling reference is reported as an error and leaves the PLC unchanged, with no
            // fallback to the inline components.
            if (program == null) {
                return Component.translatable("message.create_plc.usb_not_found").withStyle(ChatFormatting.RED);
            }
            // A reference flagged as nodes but holding no graph falls through to the Lua path
            // below.
            if (program.nodes() && program.graph() != null) {
                // A copy is passed so the PLC does not share the stored program's tag.
                plc.setNodeGraph(program.graph().copy());
                plc.setNodeMode(true);
                return Component.translatable("message.create_plc.usb_loaded_nodes", ref.size());
            }
            return loadLua(plc, program.lua());
        }
        CustomData graph = stack.get(ModDataComponents.USB_NODE_GRAPH.get());
        if (graph != null) {
            CompoundTag tag = graph.copyTag();
            plc.setNodeGraph(tag);
            plc.setNodeMode(true);
            return Component.translatable("message.create_plc.usb_loaded_nodes", tag.getList("Nodes", Tag.TAG_COMPOUND).size());
        }
        String program = stack.get(ModDataComponents.USB_PROGRAM.get());
        // An empty inline string counts as no program and ends at the usb_empty message.
        if (program != null && !program.isEmpty()) {
            return loadLua(plc, program);
        }
        return Component.translatable("message.create_plc.usb_empty");
    }

    private static Component loadLua(PlcBlockEntity plc, String program) {
        // cap the text at the same bound the inline component syncs with
        if (program.length() > PlcBlockEntity.MAX_PROGRAM_LENGTH) {
            program = program.substring(0, PlcBlockEntity.MAX_PROGRAM_LENGTH);
        }
        plc.setLuaProgram(program);
        plc.setNodeMode(false);
        return Component.translatable("message.create_plc.usb_loaded", countLines(program));
    }

    private static int countLines(String source) {
        // Counting starts at 1, so "" gives 1 and "a\n" gives 2.
        int lines = 1;
        for (int i = 0; i < source.length(); i++) if (source.charAt(i) == '\n') lines++;
        return lines;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // This follows the same priority as loadOntoPlc. For a reference it shows the stored size,
        // so no server lookup is needed.
        UsbProgramRef ref = stack.get(ModDataComponents.USB_PROGRAM_REF.get());
        if (ref != null) {
            tooltip.add(Component.translatable(ref.nodes() ? "tooltip.create_plc.usb_nodes" : "tooltip.create_plc.usb_program", ref.size())
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        CustomData graph = stack.get(ModDataComponents.USB_NODE_GRAPH.get());
        if (graph != null) {
            tooltip.add(Component.translatable("tooltip.create_plc.usb_nodes", graph.copyTag().getList("Nodes", Tag.TAG_COMPOUND).size())
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        String program = stack.get(ModDataComponents.USB_PROGRAM.get());
        if (program != null && !program.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.create_plc.usb_program", countLines(program)).withStyle(ChatFormatting.GRAY));
        } else {
            // This covers both a stick with no program components and one whose inline Lua is
            // empty.
            tooltip.add(Component.translatable("tooltip.create_plc.usb_blank").withStyle(ChatFormatting.GRAY));
        }
    }
}
