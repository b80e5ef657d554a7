/*
 * Drives whole benchmark runs through the example's game loop in one JVM, with the mod loaded once
 * and a seven-second default duration. Each run starts the shared session and pumps frames and
 * ticks until the session stops. It then checks the result fields, the chat line, the results
 * screen and the written report. Frame pacing and server tick cost are set per test to steer the
 * analysis toward fast, slow, overloaded or serverless cases. One test instead hands a built
 * result straight to the report writer.
 */
package com.sollezo.benchmark.client;

import static com.sollezo.benchmark.example.GameExample.openBenchmarkScreen;
import static com.sollezo.benchmark.example.GameExample.press;
import static com.sollezo.benchmark.example.GameExample.render;
import static com.sollezo.benchmark.example.GameExample.runUntilDone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollezo.benchmark.example.GameExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntToLongFunction;

import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BenchmarkRunTest {
    @TempDir
    static Path gameDir;
    private final Minecraft mc = Minecraft.getInstance();
    private final BenchmarkSession session = BenchmarkSession.getInstance();

    @BeforeAll
    static void loadMod() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/benchmark-client.toml"),
                "reportDirectory = \"reports\"\ndefaultTestDuration = 7\n");
        GameExample.loadMod(gameDir);
    }

    /**
     * A run of the given seconds: frames paced by frameMillis, server and client ticks every tickMillis, each
     * server tick's work taking tickWorkMillis.
     */
    private BenchmarkResult run(double seconds, long tickMillis, long tickWorkMillis, IntToLongFunction frameMillis)
            throws Exception {
        // The session is a singleton shared by all tests. start arms it, and runUntilDone loops
        // until isRunning turns false, so getResult is read only after the run has ended.
        session.start(seconds);
        // Milliseconds become nanoseconds here: a 50 ms tick is 50_000_000 ns.
        runUntilDone(tickMillis * 1_000_000L, tickWorkMillis * 1_000_000L, frameMillis, () -> { });
        return session.getResult();
    }

    @Test
    void startBeginsARunWithTheSlidersSeconds() {
        mc.joinSingleplayerWorld();
        openBenchmarkScreen(mc);
        assertTrue(render(mc.screen).contains("[Duration: 7 s]  [Start]  [Refresh]"));
        // The click moves only the slider, to the spot for 17 seconds; the target duration checked
        // below shows that Start reads it.
        GameExample.setDuration(mc.screen, 17);
        press(mc.screen, "Start");

        assertTrue(session.isRunning());
        assertEquals(17.0, session.getTargetDurationSeconds());
        assertEquals("[BenchMark] Benchmark started (17 s). Keep playing normally.", mc.player.chat.get(0));
        assertNull(mc.screen);
    }

    @Test
    void shortRunEndsWithResultChatScreenAndReport() throws Exception {
        mc.joinSingleplayerWorld();
        // 1.5 s of frames that each sleep 2 ms gives at most about 750 frames, so requiring over
        // 100 leaves room for a slow machine. The 5 ms of work per tick keeps MSPT near 5, inside
        // the 4 to 30 range.
        BenchmarkResult r = run(1.5, 50, 5, frame -> 2);

        assertFalse(session.isRunning());
        assertTrue(r.totalFrames > 100 && r.avgFps > 0 && r.maxFps >= r.minFps, () -> r.totalFrames + " frames");
        assertTrue(r.hasServerData && r.avgMspt >= 4 && r.avgMspt < 30, () -> "MSPT " + r.avgMspt);
        assertTrue(r.avgMemMB > 0 && r.avgHeapMB > 0 && !r.cpuSamples.isEmpty());
        assertTrue(mc.player.chat.get(mc.player.chat.size() - 1).contains("Benchmark completed"));

        openBenchmarkScreen(mc);
        Set<String> lines = new HashSet<>();
        // The result page is taller than the screen, so twenty wheel steps gather every line
        // before the search.
        for (int i = 0; i < 20; i++) {
            lines.addAll(render(mc.screen));
            mc.screen.mouseScrolled(0, 0, 0, -1);
        }
        assertTrue(lines.contains(String.format("Server MSPT: %.2f ms", r.avgMspt)), lines::toString);
        assertTrue(lines.contains("Report saved to: " + r.reportPath), lines::toString);

        Path report = Path.of(r.reportPath);
        assertEquals(gameDir.resolve("reports"), report.getParent());
        // The name holds an eight-digit date and a six-digit time.
        assertTrue(report.getFileName().toString().matches("benchmark_report_\\d{8}_\\d{6}\\.txt"));
        String text = Files.readString(report);
        for (String section : List.of("AI 环境摘要", "硬件信息 / Hardware", "Early Bottleneck Hints",
                "Test Parameters", "FPS Statistics", "Server Statistics", "Hardware Usage",
                "Frame Time Distribution", "Raw Samples", "Bottleneck Analysis")) {
            assertTrue(text.contains(section), section);
        }
        assertTrue(text.contains(String.format("平均帧率: %.1f FPS", r.avgFps)), text);
        assertTrue(text.contains(String.format("平均 MSPT: %.2f ms", r.avgMspt)), text);
        assertTrue(text.contains("渲染总帧数: " + r.totalFrames), text);
    }

    @Test
    void arrowKeysScrollTheResultPageAndEscapeStillCloses() throws Exception {
        run(1.0, 50, 0, frame -> 2);
        openBenchmarkScreen(mc);
        List<String> top = render(mc.screen);
        assertTrue(top.stream().anyMatch(l -> l.startsWith("↑↓")), top::toString);

        mc.screen.keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0);
        List<String> down = render(mc.screen);
        // One down press shifts the listed lines by a row, so what was third from the top is now
        // second. The up press below restores the exact first view.
        assertEquals(top.get(2), down.get(1));
        mc.screen.keyPressed(GLFW.GLFW_KEY_UP, 0, 0);
        assertEquals(top, render(mc.screen));

        mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(mc.screen);
    }

    @Test
    void lowsComeFromTheSlowestFramesAndFastStableServerIsAtFullTps() throws Exception {
        mc.joinSingleplayerWorld();
        // Every 50th frame takes 30 ms: 2% of frames, so the slowest 1% are all such frames.
        // A light world at full tick rate: MSPT is the ticks' work, not the 50 ms between ticks.
        BenchmarkResult r = run(1.5, 50, 3, frame -> frame % 50 == 49 ? 30 : 1);

        // The slow frames take 30 ms, about 33 FPS, so the 1% low must fall between 20 and 34 once
        // timing overhead is allowed for.
        assertTrue(r.low1Fps > 20 && r.low1Fps < 34, () -> "1% low " + r.low1Fps);
        assertTrue(r.low01Fps <= r.low1Fps, () -> "0.1% low " + r.low01Fps);
        assertTrue(r.analysis.stream().anyMatch(l -> l.startsWith("整体帧率表现优秀")), r.analysis::toString);
        assertTrue(r.analysis.stream().anyMatch(l -> l.contains("明显低于平均帧率")), r.analysis::toString);
        assertTrue(r.avgMspt > 2 && r.avgMspt < 20, () -> "MSPT " + r.avgMspt);
        assertTrue(r.analysis.stream().anyMatch(l -> l.startsWith("服务器以满 20 TPS 运行")), r.analysis::toString);
    }

    @Test
    void slowFramesAndAnOverloadedServerAreCalledOut() throws Exception {
        mc.joinSingleplayerWorld();
        // Ticks every 100 ms with 70 ms of work each give an MSPT above 60, over the 50 ms budget.
        // Meanwhile 40 ms frames hold the frame rate near 25 FPS.
        BenchmarkResult r = run(1.5, 100, 70, frame -> 40);

        assertTrue(r.avgMspt > 60, () -> "MSPT " + r.avgMspt);
        assertTrue(r.analysis.stream().anyMatch(l -> l.startsWith("整体帧率偏低")), r.analysis::toString);
        assertTrue(r.analysis.stream().anyMatch(l -> l.contains("已超出 50ms/刻 预算")), r.analysis::toString);
    }

    @Test
    void withoutASingleplayerServerNoServerDataIsCollected() throws Exception {
        // With no integrated server, the loop skips server ticks, so only client ticks reach the
        // session.
        mc.disconnect();
        BenchmarkResult r = run(1.0, 50, 0, frame -> 2);

        assertFalse(r.hasServerData);
        assertTrue(r.analysis.contains("当前未处于单人/局域网主机模式，未采集服务器 TPS/MSPT 数据。"));
        assertTrue(Files.readString(Path.of(r.reportPath)).contains("未采集（当前非单人/局域网主机模式）"));
    }

    @Test
    void reportPercentilesUseNearestRank() throws Exception {
        BenchmarkResult r = new BenchmarkResult(0L, 1, 1, 4, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, 0, 0, 0,
                false, 0, 0, 0, 0, List.of(), List.of(40.0, 10.0, 30.0, 20.0),
                List.of(), List.of(), List.of(), List.of(), HardwareInfo.detect());
        String text = Files.readString(ReportWriter.writeReport(r));

        // Nearest rank takes the ceiling of p/100 × 4 over the sorted 10, 20, 30, 40. P0.1 gives
        // rank 1 (10 ms), P25 rank 1, P50 rank 2 (20 ms), P75 rank 3 (30 ms) and P99.9 rank 4 (40
        // ms).
        assertTrue(text.contains("P0.1: 10.00 ms"), text);
        assertTrue(text.contains("P25: 10.00 ms"), text);
        assertTrue(text.contains("P50: 20.00 ms"), text);
        assertTrue(text.contains("P75: 30.00 ms"), text);
        assertTrue(text.contains("P99.9: 40.00 ms"), text);
    }
}
