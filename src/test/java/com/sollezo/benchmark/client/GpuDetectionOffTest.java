/*
 * With enableGpuUsageDetection off, an NVIDIA renderer still yields no GPU data, and the report
 * marks GPU usage as unavailable.
 */
package com.sollezo.benchmark.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GpuDetectionOffTest {
    @TempDir
    Path gameDir;

    @Test
    void switchedOffThereIsNoGpuData() throws Exception {
        BenchmarkResult r = GpuRun.run(gameDir, "NVIDIA Corporation", "NVIDIA GeForce RTX 3060/PCIe/SSE2", false);

        assertFalse(r.hasGpu);
        assertTrue(Files.readString(Path.of(r.reportPath)).contains("GPU 占用率: 不可用"));
    }
}
