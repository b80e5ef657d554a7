package net.minecraft.client.server;

/**
 * Stand-in for the singleplayer (integrated) server: it counts the ticks that the host runs and keeps
 * how long each of the last 100 took.
 */
public class IntegratedServer {
    private final long[] tickTimesNanos = new long[100];
    private int tickCount;

    /** One tick, whose world work is the host's levelWork. */
    public void tickServer(Runnable levelWork) {
        long start = System.nanoTime();
        levelWork.run();
        tickTimesNanos[tickCount % tickTimesNanos.length] = System.nanoTime() - start;
        tickCount++;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** The average time of the last 100 ticks (of all ticks while there are fewer). */
    public long getAverageTickTimeNanos() {
        int n = Math.min(tickCount, tickTimesNanos.length);
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += tickTimesNanos[i];
        }
        return n == 0 ? 0 : sum / n;
    }
}
