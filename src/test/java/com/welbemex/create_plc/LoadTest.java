/*
 * Checks that one boot loads the whole mod. It lists the mod's ids in several built-in registries,
 * checks the creative tab's items in display order, counts the mod's payloads registered with
 * version "2", reads a config default and looks for a config screen extension on the container.
 */
package com.welbemex.create_plc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import start.Start;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 1 and 16: the host loads the mod; its registries, payloads and config are in place. */
class LoadTest {

    /**
     * Keeps only ids in the mod's namespace and returns their paths sorted, so the checks don't
     * depend on registration order. For example, the id MODID:plc becomes "plc".
     */
    static List<String> modIds(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(CreatePlcMod.MODID))
                .map(ResourceLocation::getPath).sorted().toList();
    }

    @Test
    void modLoadsItsRegistriesPayloadsAndConfig(@TempDir Path dir) {
        Start.boot(dir);
        // Four blocks. The item list below adds usb_stick, the only item without a block of the
        // same name.
        assertEquals(List.of("indicator_light", "plc", "plc_transceiver", "transceiver_rail"), modIds(BuiltInRegistries.BLOCK));
        assertEquals(List.of("indicator_light", "plc", "plc_transceiver", "transceiver_rail", "usb_stick"), modIds(BuiltInRegistries.ITEM));
        assertEquals(4, modIds(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(5, modIds(BuiltInRegistries.DATA_COMPONENT_TYPE).size());
        assertEquals(List.of("plc"), modIds(BuiltInRegistries.MENU));
        assertEquals(1, modIds(BuiltInRegistries.CREATIVE_MODE_TAB).size());
        // This list is not sorted, so it checks the tab's display order as well as its contents.
        assertEquals(List.of(CreatePlcMod.PLC_BLOCK_ITEM.get(), CreatePlcMod.PLC_TRANSCEIVER_BLOCK_ITEM.get(),
                        CreatePlcMod.TRANSCEIVER_RAIL_BLOCK_ITEM.get(), CreatePlcMod.USB_STICK_ITEM.get(),
                        CreatePlcMod.INDICATOR_LIGHT_BLOCK_ITEM.get()),
                CreatePlcMod.CREATE_PLC_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
        // Counts only payloads in the mod's namespace that were registered under version "2".
        assertEquals(5, PayloadRegistrar.registered().values().stream()
                .filter(r -> r.version().equals("2") && r.type().id().getNamespace().equals(CreatePlcMod.MODID)).count());
        // A fresh temporary world directory is expected to give the throttle value 5.
        assertEquals(5, Config.TICK_THROTTLE.get());
        assertTrue(Start.container().getCustomExtension(IConfigScreenFactory.class).isPresent());
    }
}
