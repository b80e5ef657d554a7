package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Stand-in for FML's client setup event, posted once the mods are built. */
public class FMLClientSetupEvent extends Event {
}
