/*
 * Does client-only setup for the same mod id, and is constructed only on the physical client. It
 * adds a config screen to the mod list. It binds the PLC menu type to `PlcScreen` and attaches a
 * renderer to the PLC block entity. It tints the indicator light from its VALUE block state
 * through `IndicatorLightBlockEntity.colorFor`. Each hook is a mod-bus listener that fires during
 * client registration.
 */
package com.welbemex.create_plc;

import com.welbemex.create_plc.block.IndicatorLightBlock;
import com.welbemex.create_plc.block.entity.IndicatorLightBlockEntity;
import com.welbemex.create_plc.block.entity.ModBlockEntities;
import com.welbemex.create_plc.client.PlcBlockEntityRenderer;
import com.welbemex.create_plc.client.PlcScreen;
import com.welbemex.create_plc.menu.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * `dist = Dist.CLIENT` keeps the loader from building this class on a dedicated server, where the
 * screen and renderer classes are absent.
 */
@Mod(value = CreatePlcMod.MODID, dist = Dist.CLIENT)
public class CreatePlcModClient {

    public CreatePlcModClient(IEventBus modEventBus, ModContainer container) {
        // Lets the mod list open NeoForge's generic config screen for this mod's config.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerColors);
        modEventBus.addListener(this::registerScreens);
    }

    private void registerScreens(RegisterMenuScreensEvent event) {
        // Binds the PLC menu type to its screen.
        event.register(ModMenus.PLC.get(), (menu, inventory, title) ->
                new PlcScreen(menu, inventory, title));
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                ModBlockEntities.PLC.get(),
                PlcBlockEntityRenderer::new
        );
    }

    /**
     * Every tint index gets the same colour, which is derived only from the state's VALUE. A VALUE
     * change therefore re-tints the block without reading its block entity.
     */
    private void registerColors(RegisterColorHandlersEvent.Block event) {
        event.register(
                (state, level, pos, tintIndex) ->
                        IndicatorLightBlockEntity.colorFor(state.getValue(IndicatorLightBlock.VALUE)),
                CreatePlcMod.INDICATOR_LIGHT_BLOCK.get()
        );
    }
}
