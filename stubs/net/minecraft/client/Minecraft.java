package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

/**
 * Stand-in for Minecraft's client: the one instance, its player, its singleplayer server and its screen.
 * There is no window; screens are laid out at the GUI size of a 1920x1080 window at GUI scale 4.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int GUI_WIDTH = 480;
    private static final int GUI_HEIGHT = 270;

    public LocalPlayer player;
    public Screen screen;
    private IntegratedServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Opens a singleplayer world: a player and the integrated server. */
    public void joinSingleplayerWorld() {
        singleplayerServer = new IntegratedServer();
        player = new LocalPlayer();
    }

    public void disconnect() {
        singleplayerServer = null;
        player = null;
    }

    /** Shows the screen (null closes it): it is laid out at the GUI size, which posts ScreenEvent.Init.Post. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
