/*
 * Runs a short benchmark with an AMD renderer and detection on. It checks that GPU usage reaches
 * the result while VRAM stays at 0 and the report calls it unknown.
 */
package com.sollezo.benchmark.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GpuAmdTest {
    @TempDir
    Path gameDir;

    @Test
    void rocmSmiUsageReachesTheResultWithVramUnknown() throws Exception {
        BenchmarkResult r = GpuRun.run(gameDir, "ATI Technologies Inc.", "AMD Radeon RX 6700 XT", true);

        assertTrue(r.hasGpu);
        assertEquals(58.0, r.avgGpu);
        assertEquals(0.0, r.avgVramMB);
        assertTrue(Files.readString(Path.of(r.reportPath)).contains("显存占用: 未知"));
    }
}
