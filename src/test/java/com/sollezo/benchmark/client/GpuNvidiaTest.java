/*
 * Runs a short benchmark with an NVIDIA renderer and detection on. It checks that usage and VRAM
 * reach the result and appear in the report's summary and raw sample lines.
 */
package com.sollezo.benchmark.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GpuNvidiaTest {
    @TempDir
    Path gameDir;

    @Test
    void nvidiaSmiUsageAndVramReachTheResultAndReport() throws Exception {
        BenchmarkResult r = GpuRun.run(gameDir, "NVIDIA Corporation", "NVIDIA GeForce RTX 3060/PCIe/SSE2", true);

        assertTrue(r.hasGpu);
        assertEquals(37.0, r.avgGpu);
        assertEquals(2048.0, r.avgVramMB);
        String report = Files.readString(Path.of(r.reportPath));
        // The average and the maximum both read 37.0, so every usage sample in the run had that
        // value.
        assertTrue(report.contains("GPU 占用率: 平均 37.0% / 最高 37.0%"), report);
        assertTrue(report.contains("显存占用: 平均 2048 MB"), report);
        assertTrue(report.contains("GPU 占用率(%): 37.0"), report);
    }
}
