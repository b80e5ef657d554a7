package net.minecraft.client.server;

/** Stand-in for the singleplayer (integrated) server: it only counts the ticks that the host runs. */
public class IntegratedServer {
    private int tickCount;

    public void tickServer() {
        tickCount++;
    }

    public int getTickCount() {
        return tickCount;
    }
}
