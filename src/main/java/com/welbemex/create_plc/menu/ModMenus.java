/*
 * Registers the PLC menu type in a deferred register for the create_plc namespace; the holder
 * resolves only once MENUS is registered with the mod event bus.
 */
package com.welbemex.create_plc.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "create_plc");

    /**
     * The client factory reads exactly one block position from the buffer, so the server must
     * write that position when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PlcMenu>> PLC = MENUS.register("plc",
            () -> IMenuTypeExtension.create((id, inventory, buf) -> new PlcMenu(id, inventory, buf.readBlockPos())));

    private ModMenus() {
    }
}
