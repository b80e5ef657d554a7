package com.sollezo.benchmark.client;

import com.sollezo.benchmark.example.GameExample;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * A short run as the program joins it, the stand-in renderer naming the given card. Each test class that
 * uses it runs in a JVM of its own: the last GPU query's answer is kept in a static between runs.
 */
final class GpuRun {
    static BenchmarkResult run(Path gameDir, String vendor, String renderer, boolean detection) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/benchmark-client.toml"),
                "enableGpuUsageDetection = " + detection + "\n");
        // Set before the mod loads and the screen opens, so the detected card is the given one.
        System.setProperty("gl.vendor", vendor);
        System.setProperty("gl.renderer", renderer);
        GameExample.loadMod(gameDir);
        Minecraft mc = Minecraft.getInstance();
        mc.joinSingleplayerWorld();
        GameExample.openBenchmarkScreen(mc);
        mc.setScreen(null);
        BenchmarkSession.getInstance().start(1.5);
        // 50 ms ticks with no tick work, and 2 ms frames.
        GameExample.runUntilDone(50_000_000L, 0, frame -> 2, () -> { });
        return BenchmarkSession.getInstance().getResult();
    }
}
