// Host stand-in for FML's FMLCommonSetupEvent: written from the mod's callers, not the real loader.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus after registration. */
public class FMLCommonSetupEvent extends Event {
}
