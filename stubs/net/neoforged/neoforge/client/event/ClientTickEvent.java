package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's client tick event; the host posts Post after each client tick. */
public abstract class ClientTickEvent extends Event {
    /**
     * Only Post, unlike NeoForge, which also has Pre.
     */
    public static class Post extends ClientTickEvent {
    }
}
