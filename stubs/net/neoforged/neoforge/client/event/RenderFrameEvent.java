package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's frame event; the host posts Post after each rendered frame. */
public abstract class RenderFrameEvent extends Event {
    /**
     * Only Post, unlike NeoForge, which also has Pre.
     */
    public static class Post extends RenderFrameEvent {
    }
}
