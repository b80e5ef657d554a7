/*
 * Works the benchmark screen reached from the pause menu button that the mod adds. It checks the
 * hardware lines, the GPU hint that follows the renderer name, the Refresh and Close buttons, and
 * the report folder button.
 */
package com.sollezo.benchmark.client;

import static com.sollezo.benchmark.example.GameExample.openBenchmarkScreen;
import static com.sollezo.benchmark.example.GameExample.press;
import static com.sollezo.benchmark.example.GameExample.render;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollezo.benchmark.example.GameExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screen before any run: this class's JVM never starts one. */
class BenchmarkScreenTest {
    @TempDir
    static Path gameDir;
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void loadMod() {
        // No config file is written, so default settings apply, and these put reports under
        // benchmark_reports.
        GameExample.loadMod(gameDir);
    }

    @Test
    void pauseMenuButtonOpensTheBenchmarkScreen() {
        openBenchmarkScreen(mc);
        assertInstanceOf(BenchmarkScreen.class, mc.screen);
    }

    @Test
    void screenShowsHardwareHintsAndStatusRefreshesAndCloses() {
        System.setProperty("gl.renderer", "Intel(R) UHD Graphics 630");
        openBenchmarkScreen(mc);
        List<String> lines = render(mc.screen);
        assertEquals("BenchMark", lines.get(0));
        assertTrue(lines.contains("GPU: Intel(R) UHD Graphics 630"), lines::toString);
        assertTrue(lines.stream().anyMatch(l -> l.matches("Memory: \\d+\\.\\d GB")), lines::toString);
        assertTrue(lines.stream().anyMatch(l -> l.contains("集成显卡")), lines::toString);
        assertTrue(lines.contains("No result yet. Choose a duration and press Start."), lines::toString);
        // No raw translation key starting with benchmark. may appear on screen.
        assertFalse(lines.stream().anyMatch(l -> l.contains("benchmark.")), lines::toString);

        System.setProperty("gl.renderer", "NVIDIA GeForce RTX 3060/PCIe/SSE2");
        // Refresh re-reads the renderer: the NVIDIA name replaces the Intel one, and the
        // integrated-graphics hint goes away.
        press(mc.screen, "Refresh");
        lines = render(mc.screen);
        assertTrue(lines.contains("GPU: NVIDIA GeForce RTX 3060/PCIe/SSE2"), lines::toString);
        assertFalse(lines.stream().anyMatch(l -> l.contains("集成显卡")), lines::toString);

        press(mc.screen, "Close");
        assertNull(mc.screen);
    }

    @Test
    void openReportFolderCreatesIt() {
        openBenchmarkScreen(mc);
        press(mc.screen, "Open report folder");
        assertTrue(Files.isDirectory(gameDir.resolve("benchmark_reports")));
    }
}
