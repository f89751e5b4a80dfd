/*
 * Boots a runnable game world for tests and for main. The first boot loads the mod: it forces the
 * vanilla registry holder classes to initialize, builds a mod event bus and constructs the mod's
 * common and client entry classes on one container. It then posts the registry, payload,
 * capability, screen, renderer, colour and common-setup events in a fixed order. Every boot starts
 * a server in the given world directory, posts ServerStartingEvent on the game bus, makes one
 * server player and its client copy, and points the Minecraft singleton at them. The static
 * container is shared by all boots, so later boots reuse the loaded mod.
 */
package start;

import com.welbemex.create_plc.CreatePlcMod;
import com.welbemex.create_plc.CreatePlcModClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Starts the host stand-in as the game would: loads the mod once (mod bus, container, registry and
 * setup events), then opens a world with one player on the server and its client copy.
 */
public record Start(MinecraftServer server, ServerLevel serverLevel, ClientLevel clientLevel,
        ServerPlayer serverPlayer, LocalPlayer clientPlayer) {

    /**
     * Set once by load and never cleared; boot's null check on it is what limits loading to the
     * first call.
     */
    private static ModContainer container;

    /** Loads the mod on the first call, then starts a server with its world in {@code worldDir}. */
    public static synchronized Start boot(Path worldDir) {
        // The check and the load run under the class lock of this synchronized method, so
        // concurrent first calls load only once.
        if (container == null) load();
        MinecraftServer server = MinecraftServer.start(worldDir);
        // Posted before any player exists, so server-start listeners see a server with no players
        // yet.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), "Dev");
        LocalPlayer clientPlayer = new LocalPlayer(server.clientLevel(), serverPlayer);
        // Client-side code reaches the level and player through this singleton; each boot replaces
        // the previous boot's values.
        Minecraft.getInstance().level = server.clientLevel();
        Minecraft.getInstance().player = clientPlayer;
        return new Start(server, server.overworld(), server.clientLevel(), serverPlayer, clientPlayer);
    }

    private static void load() {
        // Vanilla entries register themselves when their holder classes load.
        for (String holder : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.material.Fluids"}) {
            try {
                // Initializing the class runs its static initializer, which is where the entries
                // register. A missing class stops loading with an IllegalStateException.
                Class.forName(holder, true, Start.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // A fresh bus, separate from NeoForge.EVENT_BUS. The mod constructors below subscribe to
        // it, so they must run before anything is posted.
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(CreatePlcMod.MODID);
        new CreatePlcMod(modBus, container);
        new CreatePlcModClient(modBus, container);
        // Blocks come before items, because block items refer to their blocks. Block entity types
        // come after blocks.
        modBus.post(new RegisterEvent(Registries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.DATA_COMPONENT_TYPE));
        modBus.post(new RegisterEvent(Registries.MENU));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB));
        // Payload, capability and client-side registrations come after every registry is filled,
        // and common setup is posted last.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterColorHandlersEvent.Block());
        modBus.post(new FMLCommonSetupEvent());
    }

    /** The mod's container (its config and extension points), once loaded. */
    public static ModContainer container() {
        return container;
    }

    public static void main(String[] args) throws IOException {
        // A new temporary directory each run, so main always opens an empty world.
        Path worldDir = Files.createTempDirectory("create_plc-world");
        boot(worldDir);
        System.out.println("World open in " + worldDir);
    }
}
