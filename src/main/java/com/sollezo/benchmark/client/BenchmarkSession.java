/*
 * Times a benchmark run of a set length, collecting frame intervals on every frame and CPU,
 * memory, GPU and integrated-server samples at most every half second, then condenses them into
 * one result. start resets all counters and stamps the clock; onFrame records the frame, may
 * sample, and checks the deadline, and tick checks the deadline too. Once time is up, finish
 * computes averages, extremes and lows, builds the analysis text, hands a BenchmarkResult to
 * ReportWriter and keeps the report path. All state lives in unsynchronized fields of the one
 * shared instance.
 */
package com.sollezo.benchmark.client;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Singleton engine collecting benchmark data. Frame samples are gathered in
 * {@link #onFrame()} (render thread); hardware/server samples every
 * {@link #SAMPLE_INTERVAL_SECONDS}.
 */
public class BenchmarkSession {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final BenchmarkSession INSTANCE = new BenchmarkSession();

    public static BenchmarkSession getInstance() {
        return INSTANCE;
    }

    /**
     * Compared in nanoseconds in onFrame, so 0.5 becomes 500,000,000 ns.
     */
    private static final double SAMPLE_INTERVAL_SECONDS = 0.5;

    private boolean running = false;
    private double targetDurationSeconds = 30.0;
    private long startNanos = 0;
    private long lastFrameNanos = 0;
    private long lastSampleNanos = 0;
    /**
     * Counts every frame in the run, including the first one, which has no recorded interval.
     */
    private int frames = 0;

    /**
     * One entry per frame after the first, in milliseconds; the 1% and 0.1% lows are computed from
     * this list.
     */
    private final List<Double> frameTimesMs = new ArrayList<>();
    /**
     * CPU and GPU lists hold percentages, memory and heap hold MiB, VRAM holds MB and MSPT holds
     * milliseconds.
     */
    private final List<Double> cpuSamples = new ArrayList<>();
    private final List<Double> memSamples = new ArrayList<>();
    private final List<Double> heapSamples = new ArrayList<>();
    private final List<Double> gpuSamples = new ArrayList<>();
    private final List<Double> vramSamples = new ArrayList<>();
    private final List<Double> msptSamples = new ArrayList<>();
    /**
     * Set only when an MSPT sample is actually added, not merely when a server exists.
     */
    private boolean hasServerData = false;

    // Instantaneous FPS extremes derived from frame intervals.
    private double instMinFps = Double.MAX_VALUE;
    /**
     * Min starts at the MAX_VALUE sentinel, which finish reports as 0 if no interval was recorded.
     */
    private double instMaxFps = 0;

    // Server TPS sampling cursor (singleplayer integrated server).
    private long lastServerTickCount = -1;
    /**
     * A tick count of -1 or a time of 0 means there is no baseline yet for the next server sample.
     */
    private long lastServerSampleNanos = 0;

    /**
     * Both stay null until a run finishes, and start clears them again.
     */
    private BenchmarkResult result = null;
    private String reportPath = null;

    private BenchmarkSession() {
    }

    public boolean isRunning() {
        return running;
    }

    public BenchmarkResult getResult() {
        return result;
    }

    public String getReportPath() {
        return reportPath;
    }

    public double getTargetDurationSeconds() {
        return targetDurationSeconds;
    }

    /**
     * Elapsed seconds (live). Zero when idle.
     */
    public double getElapsedSeconds() {
        // Also returns 0 after a finished run, because finish clears running.
        if (!running) {
            return 0.0;
        }
        return (System.nanoTime() - startNanos) / 1_000_000_000.0;
    }

    /**
     * Begins a new benchmark run of the given duration (seconds).
     */
    public void start(double seconds) {
        // Clamps short durations, so start(0) runs for 1 second.
        this.targetDurationSeconds = Math.max(1.0, seconds);
        this.running = true;
        this.frames = 0;
        this.frameTimesMs.clear();
        this.cpuSamples.clear();
        this.memSamples.clear();
        this.heapSamples.clear();
        this.gpuSamples.clear();
        this.vramSamples.clear();
        this.msptSamples.clear();
        this.hasServerData = false;
        this.instMinFps = Double.MAX_VALUE;
        this.instMaxFps = 0;
        this.lastServerTickCount = -1;
        this.lastServerSampleNanos = 0;
        this.result = null;
        this.reportPath = null;

        // Using one timestamp makes the first frame interval and the first sampling window both
        // count from the start of the run.
        long now = System.nanoTime();
        this.startNanos = now;
        this.lastFrameNanos = now;
        this.lastSampleNanos = now;
    }

    /**
     * Render-thread callback each rendered frame.
     */
    public void onFrame() {
        if (!running) {
            return;
        }
        long now = System.nanoTime();
        long deltaNanos = now - lastFrameNanos;
        lastFrameNanos = now;
        // The first frame has no previous frame, so its delta is not recorded.
        if (frames > 0 && deltaNanos > 0) {
            // A 16.0 ms interval becomes 62.5 instantaneous FPS here.
            double deltaMs = deltaNanos / 1_000_000.0;
            frameTimesMs.add(deltaMs);
            double fps = 1000.0 / deltaMs;
            if (fps < instMinFps) {
                instMinFps = fps;
            }
            if (fps > instMaxFps) {
                instMaxFps = fps;
            }
        }
        frames++;

        // Checked only when a frame arrives, so the real spacing between samples is at least 0.5 s
        // and grows when frames are slow.
        if (now - lastSampleNanos >= (long) (SAMPLE_INTERVAL_SECONDS * 1_000_000_000L)) {
            sampleHardware();
            lastSampleNanos = now;
        }

        // Checked after recording, so the frame that crosses the deadline still counts.
        checkCompletion();
    }

    /**
     * Client-tick callback that checks whether the run has reached its duration.
     */
    public void tick() {
        if (!running) {
            return;
        }
        // Lets the run end on client ticks even while onFrame is not being called.
        checkCompletion();
    }

    /**
     * finish runs once per run, because it clears running before anything else.
     */
    private void checkCompletion() {
        if (!running) {
            return;
        }
        double elapsed = (System.nanoTime() - startNanos) / 1_000_000_000.0;
        if (elapsed >= targetDurationSeconds) {
            finish();
        }
    }

    private void sampleHardware() {
        try {
            // The cast to the com.sun.management interface provides getCpuLoad and memory sizes;
            // any failure skips this sample's CPU, memory and heap values without stopping GPU or
            // server sampling.
            OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            double cpu = os.getCpuLoad();
            // A negative load means no reading is available, so nothing is recorded.
            if (cpu >= 0) {
                cpuSamples.add(cpu * 100.0);
            }
            long total = os.getTotalMemorySize();
            long free = os.getFreeMemorySize();
            // Converts bytes to MiB: 16 GiB total with 10 GiB free gives 6144.
            memSamples.add((total - free) / (1024.0 * 1024.0));
            heapSamples.add((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024.0 * 1024.0));
        } catch (Throwable ignored) {
        }

        // GPU usage and VRAM are added together, so both lists always have the same length.
        HardwareInfo.GpuUsage gpu = HardwareInfo.getGpuUsage();
        if (gpu != null) {
            gpuSamples.add(gpu.usagePercent);
            vramSamples.add(gpu.vramUsedMB);
        }

        // Server TPS/MSPT from the integrated (singleplayer) server, if reachable.
        Minecraft mc = Minecraft.getInstance();
        // Without an integrated server the baseline is dropped, so a server that appears later
        // starts from a fresh first reading.
        if (mc.getSingleplayerServer() != null) {
            try {
                long nowNanos = System.nanoTime();
                int tick = mc.getSingleplayerServer().getTickCount();
                // The first reading only sets the baseline; for example, 10 ticks over 0.5 s gives
                // 20 TPS.
                if (lastServerTickCount >= 0 && lastServerSampleNanos > 0) {
                    double dt = (nowNanos - lastServerSampleNanos) / 1_000_000_000.0;
                    long dtick = tick - lastServerTickCount;
                    // A drop in tick count or a zero time gap records nothing; TPS only confirms
                    // that the server advanced before its MSPT is taken.
                    if (dt > 0 && dtick >= 0) {
                        double tps = dtick / dt;
                        // MSPT is the server's own average tick time, sampled while it ticks.
                        if (tps > 0) {
                            msptSamples.add(mc.getSingleplayerServer().getAverageTickTimeNanos() / 1_000_000.0);
                            hasServerData = true;
                        }
                    }
                }
                // The baseline moves forward even when no MSPT sample was added.
                lastServerTickCount = tick;
                lastServerSampleNanos = nowNanos;
            } catch (Throwable ignored) {
            }
        } else {
            lastServerTickCount = -1;
            lastServerSampleNanos = 0;
        }
    }

    private void finish() {
        running = false;
        long now = System.nanoTime();
        double actualSeconds = (now - startNanos) / 1_000_000_000.0;

        // For example, 1800 frames in 30.0 s gives 60 average FPS.
        double avgFps = actualSeconds > 0 ? frames / actualSeconds : 0;
        double minFps = instMinFps == Double.MAX_VALUE ? 0 : instMinFps;
        double maxFps = instMaxFps;

        // 1% / 0.1% lows: average of the slowest N% of frames.
        double low1 = percentileFps(frameTimesMs, 1.0);
        double low01 = percentileFps(frameTimesMs, 0.1);

        // Zero when no MSPT samples exist, which also matches hasServerData being false.
        double avgMspt = 0, maxMspt = 0;
        if (!msptSamples.isEmpty()) {
            double sum = 0, max = 0;
            for (double v : msptSamples) {
                sum += v;
                if (v > max) {
                    max = v;
                }
            }
            avgMspt = sum / msptSamples.size();
            maxMspt = max;
        }

        double avgCpu = average(cpuSamples);
        double maxCpu = maxValue(cpuSamples);
        double avgMem = average(memSamples);
        double maxMem = maxValue(memSamples);
        double avgHeap = average(heapSamples);
        double maxHeap = maxValue(heapSamples);

        // With no GPU data, the GPU averages and maxima come out as 0 through average and
        // maxValue.
        boolean hasGpu = !gpuSamples.isEmpty();
        double avgGpu = average(gpuSamples);
        double maxGpu = maxValue(gpuSamples);
        double avgVram = average(vramSamples);
        double maxVram = maxValue(vramSamples);

        List<String> analysis = analyze(avgFps, low1, avgMspt, hasServerData, avgCpu, avgGpu, hasGpu);

        HardwareInfo hw = HardwareInfo.detect();

        // The lists are passed as copies, so a later start() clearing the live lists does not
        // empty the stored result.
        result = new BenchmarkResult(
                System.currentTimeMillis(),
                targetDurationSeconds, actualSeconds, frames,
                avgFps, maxFps, minFps, low1, low01,
                hasServerData, avgMspt, maxMspt,
                avgCpu, maxCpu, avgMem, maxMem, avgHeap, maxHeap,
                hasGpu, avgGpu, maxGpu, avgVram, maxVram,
                analysis, new ArrayList<>(frameTimesMs),
                new ArrayList<>(cpuSamples), new ArrayList<>(memSamples),
                new ArrayList<>(gpuSamples), new ArrayList<>(msptSamples),
                hw);

        ReportWriter.writeReport(result);
        // Copied from the result after ReportWriter.writeReport returns.
        reportPath = result.reportPath;

        Minecraft mc = Minecraft.getInstance();
        // The chat notice is skipped when no player is present.
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.translatable("benchmark.chat.completed"));
        }
    }

    /**
     * Average FPS computed over the slowest {@code percent}% of frame times.
     */
    private static double percentileFps(List<Double> frameTimesMs, double percent) {
        if (frameTimesMs.isEmpty()) {
            return 0;
        }
        List<Double> sorted = new ArrayList<>(frameTimesMs);
        Collections.sort(sorted);
        // For example, 2000 frames at 1% averages the last 20 entries of the ascending sort, and
        // at 0.1% the last 2; 50 frames at 1% still uses 1 frame.
        int n = Math.max(1, (int) Math.floor(sorted.size() * percent / 100.0));
        double sum = 0;
        for (int i = sorted.size() - n; i < sorted.size(); i++) {
            sum += sorted.get(i);
        }
        double avgMs = sum / n;
        // Converts the average slowest frame time to FPS; 25 ms gives 40 FPS.
        return avgMs > 0 ? 1000.0 / avgMs : 0;
    }

    private static double average(List<Double> values) {
        if (values.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return sum / values.size();
    }

    /**
     * Starts at 0, so an empty list, or one with only negative values, returns 0.
     */
    private static double maxValue(List<Double> values) {
        double max = 0;
        for (double v : values) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    /**
     * Rule-based generation of the analysis text.
     */
    private static List<String> analyze(double avgFps, double low1, double avgMspt, boolean hasServer,
                                        double avgCpu, double avgGpu, boolean hasGpu) {
        List<String> lines = new ArrayList<>();
        // The list always starts with this fixed disclaimer line.
        lines.add("以下分析由模组自动生成，仅供参考，不构成任何性能优化保证。");

        // FPS assessment by thresholds
        if (avgFps >= 120) {
            lines.add(String.format("整体帧率表现优秀（平均 %.1f FPS）。", avgFps));
        } else if (avgFps >= 60) {
            lines.add(String.format("整体帧率表现良好（平均 %.1f FPS），接近流畅标准。", avgFps));
        } else if (avgFps >= 30) {
            lines.add(String.format("整体帧率一般（平均 %.1f FPS），建议适当降低画质设置。", avgFps));
        } else {
            lines.add(String.format("整体帧率偏低（平均 %.1f FPS），建议大幅降低画质/分辨率并关闭后台程序。", avgFps));
        }

        // For example, an average of 100 FPS with a 1% low of 50 gives a ratio of 0.5 and the
        // unstable message; a low of 0 adds no line.
        if (low1 > 0 && avgFps > 0 && low1 / avgFps < 0.6) {
            lines.add(String.format("1%% Low（%.1f FPS）明显低于平均帧率，帧生成时间波动较大，可能存在卡顿感。", low1));
        } else if (low1 > 0) {
            lines.add(String.format("1%% Low 为 %.1f FPS，帧生成较为稳定。", low1));
        }

        if (hasServer) {
            // With 40 ms MSPT, 25 TPS is capped to 20, giving the full-speed line; 55 ms gives
            // about 18.2 TPS and the near-capacity line, and 60 ms or more gives the overload
            // line.
            double tps = avgMspt > 0 ? Math.min(20.0, 1000.0 / avgMspt) : 20.0;
            if (tps >= 19.5) {
                lines.add(String.format("服务器以满 20 TPS 运行（平均 MSPT %.2f ms，处于每刻 50ms 预算内），服务器侧流畅无滞后。", avgMspt));
            } else if (avgMspt >= 60) {
                lines.add(String.format("平均 MSPT 达 %.2f ms（约 %.1f TPS），已超出 50ms/刻 预算，服务器压力很大，可能造成明显卡顿/方块延迟。", avgMspt, tps));
            } else {
                lines.add(String.format("平均 MSPT 为 %.2f ms（约 %.1f TPS），服务器接近满负荷，可能偶发卡顿。", avgMspt, tps));
            }
        } else {
            lines.add("当前未处于单人/局域网主机模式，未采集服务器 TPS/MSPT 数据。");
        }

        // Crude CPU/GPU bottleneck heuristics (only when GPU data exists).
        if (hasGpu && avgGpu > 95 && avgCpu < 60) {
            lines.add("GPU 占用率接近满载而 CPU 占用较低，瓶颈很可能在 GPU（渲染/分辨率压力）。");
        }
        // Mirrors the GPU check: CPU above 95% with GPU below 70% adds the CPU-bound line, and
        // both lines can never apply together.
        if (hasGpu && avgCpu > 95 && avgGpu < 70) {
            lines.add("CPU 占用率接近满载而 GPU 占用不高，瓶颈很可能在 CPU（实体/逻辑运算压力）。");
        }

        // The closing suggestion is added on every run, regardless of the results.
        lines.add("建议：优先调整渲染距离、实体渲染距离与光影设置，并关注 1% Low 帧率变化。");
        return lines;
    }
}
