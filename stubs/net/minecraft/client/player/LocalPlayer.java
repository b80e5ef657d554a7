package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's LocalPlayer: a system message goes to the chat, shown here as a printed line. */
public class LocalPlayer {
    public final List<String> chat = new ArrayList<>();

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
        System.out.println("[Chat] " + message.getString());
    }
}
