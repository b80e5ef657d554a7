/*
 * Holds the outcome of one finished benchmark run: frame-rate statistics, optional server tick
 * timing, CPU, memory, heap, optional GPU and VRAM figures, text analysis lines, raw sample series
 * and the detected hardware. Every field is final and set once by the constructor, except
 * reportPath, which can be filled in later once a report has been written. The benchmark screen
 * reads these fields directly to build its result lines. The two flags decide which optional
 * groups are meaningful there: server figures are shown only when hasServerData is set, and GPU
 * figures only when hasGpu is set.
 */
package com.sollezo.benchmark.client;

import java.util.List;

public class BenchmarkResult {
    public final long timestampMillis;
    public final double targetDurationSeconds;
    public final double actualDurationSeconds;
    public final int totalFrames;
    public final double avgFps;
    public final double maxFps;
    public final double minFps;
    /**
     * The FPS level of the slowest one percent of frames, shown beside average, maximum and
     * minimum.
     */
    public final double low1Fps;
    public final double low01Fps;
    /**
     * When false, avgMspt and maxMspt carry no meaning; the screen shows a "not available" line in
     * place of MSPT and TPS.
     */
    public final boolean hasServerData;
    public final double avgMspt;
    public final double maxMspt;
    public final double avgCpu;
    public final double maxCpu;
    public final double avgMemMB;
    public final double maxMemMB;
    public final double avgHeapMB;
    public final double maxHeapMB;
    /**
     * When false, the GPU and VRAM figures are ignored by the screen and replaced by a "not
     * available" line.
     */
    public final boolean hasGpu;
    public final double avgGpu;
    public final double maxGpu;
    public final double avgVramMB;
    public final double maxVramMB;
    /**
     * Each entry is shown as one grey line under the analysis heading, in list order.
     */
    public final List<String> analysis;
    /**
     * The sample lists are stored as passed, not copied, so a caller that keeps adding to its own
     * list would also change this result.
     */
    public final List<Double> frameTimesMs;
    public final List<Double> cpuSamples;
    public final List<Double> memSamples;
    public final List<Double> gpuSamples;
    public final List<Double> msptSamples;
    public final HardwareInfo hardware;
    /**
     * The only mutable field; while null the screen leaves out the report hint.
     */
    public String reportPath;

    /**
     * Many adjacent parameters share the type double, so passing two of them in swapped order
     * still compiles; callers must follow this exact order.
     */
    public BenchmarkResult(long timestampMillis, double targetDurationSeconds, double actualDurationSeconds,
                           int totalFrames, double avgFps, double maxFps, double minFps,
                           double low1Fps, double low01Fps,
                           boolean hasServerData, double avgMspt, double maxMspt,
                           double avgCpu, double maxCpu, double avgMemMB, double maxMemMB,
                           double avgHeapMB, double maxHeapMB,
                           boolean hasGpu, double avgGpu, double maxGpu,
                           double avgVramMB, double maxVramMB,
                           List<String> analysis,
                           List<Double> frameTimesMs,
                           List<Double> cpuSamples,
                           List<Double> memSamples,
                           List<Double> gpuSamples,
                           List<Double> msptSamples,
                           HardwareInfo hardware) {
        this.timestampMillis = timestampMillis;
        this.targetDurationSeconds = targetDurationSeconds;
        this.actualDurationSeconds = actualDurationSeconds;
        this.totalFrames = totalFrames;
        this.avgFps = avgFps;
        this.maxFps = maxFps;
        this.minFps = minFps;
        this.low1Fps = low1Fps;
        this.low01Fps = low01Fps;
        this.hasServerData = hasServerData;
        this.avgMspt = avgMspt;
        this.maxMspt = maxMspt;
        this.avgCpu = avgCpu;
        this.maxCpu = maxCpu;
        this.avgMemMB = avgMemMB;
        this.maxMemMB = maxMemMB;
        this.avgHeapMB = avgHeapMB;
        this.maxHeapMB = maxHeapMB;
        this.hasGpu = hasGpu;
        this.avgGpu = avgGpu;
        this.maxGpu = maxGpu;
        this.avgVramMB = avgVramMB;
        this.maxVramMB = maxVramMB;
        this.analysis = analysis;
        this.frameTimesMs = frameTimesMs;
        this.cpuSamples = cpuSamples;
        this.memSamples = memSamples;
        this.gpuSamples = gpuSamples;
        this.msptSamples = msptSamples;
        this.hardware = hardware;
    }
}
