/*
 * Takes a one-time snapshot of CPU, GPU, OS, JVM and memory details, derives readable hints about
 * hardware imbalance, and samples GPU utilization and video memory on demand by running external
 * command-line tools. detect() collects GL strings, system properties and OS MXBean values, gets
 * the CPU name from GL or from registry, /proc or sysctl, and then calls evaluateEarlyBottleneck,
 * which compares estimated CPU and GPU generation years. detect() also stores the lowercase GPU
 * vendor in vendorCache, and the background GPU query later reads it to choose which tools to try.
 * getGpuUsage never blocks: it starts at most one daemon worker at a time, no more often than
 * every four seconds, and returns the last stored result. Every probe swallows its failures and
 * yields "Unknown", 0, -1 or null instead.
 */
package com.sollezo.benchmark.client;

import com.mojang.blaze3d.platform.GlUtil;
import com.sun.management.OperatingSystemMXBean;
import com.sollezo.benchmark.Config;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Hardware detection & manual detection (GPU utilization, etc.)
 * Note:
 * - Cannot directly get GPU utilization via JVM standard API; need native tools (nvidia-smi/AMD) or system API.
 * - This module provides best-effort parsing, configurable via toggle.
 */
public class HardwareInfo {

    /**
     * String fields hold "Unknown" when detect() could not read the value, so callers can print
     * them without null checks.
     */
    public final String cpuName;
    public final int cpuThreads;
    public final String gpuVendor;
    public final String gpuRenderer;
    public final String gpuDriverInfo;
    public final String osName;
    public final String osVersion;
    public final String osArch;
    public final String javaVersion;
    public final String javaVm;
    /**
     * Physical RAM from the com.sun OperatingSystemMXBean, or 0 when the call threw;
     * evaluateEarlyBottleneck skips the RAM hint on 0.
     */
    public final long totalMemoryBytes;
    /**
     * Runtime.maxMemory(), which the JVM reports as Long.MAX_VALUE when the heap has no limit.
     */
    public final long maxHeapBytes;

    /**
     * The reference is final but the list is mutable; it starts empty and evaluateEarlyBottleneck
     * fills it during detect(), always leaving at least one entry.
     */
    public final List<String> bottleneckHints = new ArrayList<>();

    /**
     * Stores values as given and computes no hints; only detect() calls evaluateEarlyBottleneck,
     * so instances built directly have an empty hint list.
     */
    public HardwareInfo(String cpuName, int cpuThreads, String gpuVendor, String gpuRenderer, String gpuDriverInfo,
                        String osName, String osVersion, String osArch, String javaVersion, String javaVm,
                        long totalMemoryBytes, long maxHeapBytes) {
        this.cpuName = cpuName;
        this.cpuThreads = cpuThreads;
        this.gpuVendor = gpuVendor;
        this.gpuRenderer = gpuRenderer;
        this.gpuDriverInfo = gpuDriverInfo;
        this.osName = osName;
        this.osVersion = osVersion;
        this.osArch = osArch;
        this.javaVersion = javaVersion;
        this.javaVm = javaVm;
        this.totalMemoryBytes = totalMemoryBytes;
        this.maxHeapBytes = maxHeapBytes;
    }

    public static HardwareInfo detect() {
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

        String cpuName = detectCpuName();

        int threads = Runtime.getRuntime().availableProcessors();

        String gpuRenderer = safeGl(GlUtil::getRenderer, "Unknown");
        String gpuVendor = safeGl(GlUtil::getVendor, "Unknown");
        // Sets vendorCache before any GPU query can rely on it; until detect() runs, the cache
        // stays empty and queryGpuUsageBlocking tries both the NVIDIA and AMD tools.
        vendorCache = gpuVendor.toLowerCase(Locale.ROOT);
        String gpuDriver = safeGl(GlUtil::getOpenGLVersion, "Unknown");
        String osName = System.getProperty("os.name", "Unknown");
        String osVersion = System.getProperty("os.version", "Unknown");
        String osArch = System.getProperty("os.arch", "Unknown");
        String javaVersion = System.getProperty("java.version", "Unknown");
        String javaVm = System.getProperty("java.vm.name", "Unknown");
        long totalMemory = 0L;
        // The cast above assumes the com.sun MXBean; any Throwable from the memory query leaves
        // totalMemory at 0 instead of failing detection.
        try { totalMemory = os.getTotalMemorySize(); } catch (Throwable ignored) {}
        long maxHeap = Runtime.getRuntime().maxMemory();

        HardwareInfo info = new HardwareInfo(cpuName, threads, gpuVendor, gpuRenderer, gpuDriver,
                osName, osVersion, osArch, javaVersion, javaVm, totalMemory, maxHeap);
        // Hints depend on the fields just set, so this must run after construction and before the
        // object is handed out.
        info.evaluateEarlyBottleneck();
        return info;
    }

    private static <T> T safeGl(GlCall<T> call, T fallback) {
        // Catches Throwable, not just Exception, so any error from the GL getter still yields the
        // fallback.
        try { return call.get(); } catch (Throwable ignored) { return fallback; }
    }

    /**
     * Lets method references that declare checked exceptions be passed to safeGl, which
     * java.util.function.Supplier would not allow.
     */
    private interface GlCall<T> { T get() throws Exception; }

    /**
     * Volatile so that once any thread stores a result, later callers skip the registry, /proc and
     * sysctl probes; "Unknown" is cached too, so a failed lookup is not retried.
     */
    private static volatile String cpuNameCache = null;

    /**
     * CPU model detection: GlUtil first, then system-level sources as fallback.
     * - Windows: reg query ProcessorNameString; fallback to PROCESSOR_IDENTIFIER
     * - Linux: /proc/cpuinfo model name
     * - macOS: sysctl machdep.cpu.brand_string
     * - Others: "Unknown"
     */
    private static String detectCpuName() {
        if (cpuNameCache != null) return cpuNameCache;
        String result = null;

        // First try: GlUtil.getCpuInfo()
        try {
            String glCpu = GlUtil.getCpuInfo();
            if (glCpu != null && !glCpu.isBlank() && !"<unknown>".equalsIgnoreCase(glCpu.trim())) {
                // Strips a leading count prefix, so "8x AMD Ryzen 7" becomes "AMD Ryzen 7";
                // strings without such a prefix pass through trimmed.
                result = glCpu.replaceFirst("^\\d+x\\s+", "").trim();
            }
        } catch (Throwable ignored) { }

        // Fallback to system-level API
        if (result == null || result.isBlank()) {
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            try {
                if (os.contains("win")) {
                    // Prefer registry to read ProcessorNameString
                    String reg = queryRegistry("HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0", "ProcessorNameString");
                    if (reg != null && !reg.isBlank()) {
                        result = reg.trim();
                    } else {
                        // Fallback to env var
                        String env = System.getenv("PROCESSOR_IDENTIFIER");
                        if (env != null && !env.isBlank()) result = env.trim();
                    }
                } else if (os.contains("linux")) {
                    List<String> lines = Files.readAllLines(Path.of("/proc/cpuinfo"));
                    // /proc/cpuinfo repeats the block for each logical CPU, so the loop stops at
                    // the first "model name" line that has a colon.
                    for (String line : lines) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("model name")) {
                            int idx = line.indexOf(':');
                            if (idx >= 0) {
                                result = line.substring(idx + 1).trim();
                                break;
                            }
                        }
                    }
                } else if (os.contains("mac")) {
                    // Unlike queryRegistry and execInt, this call has no timeout; readAllBytes
                    // blocks until sysctl closes its output.
                    Process p = new ProcessBuilder("sysctl", "-n", "machdep.cpu.brand_string")
                            .redirectErrorStream(true).start();
                    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                    if (!out.isBlank()) result = out;
                }
            } catch (Exception ignored) {}
        }

        if (result == null || result.isBlank()) result = "Unknown";
        cpuNameCache = result;
        return result;
    }

    private static String queryRegistry(String key, String value) {
        try {
            // Runs "reg query <key> /v <value>"; stderr is merged into stdout so that error text
            // cannot block the process on a full pipe.
            Process p = new ProcessBuilder("reg", "query", key, "/v", value)
                    .redirectErrorStream(true).start();
            // Waits at most 3 seconds; a hung process is killed and treated as "no value".
            if (!p.waitFor(3, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return null;
            }
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Parse line, find REG_SZ value
            String[] lines = out.split("\r?\n");
            for (String line : lines) {
                int idx = line.indexOf("REG_SZ");
                if (idx >= 0) {
                    // Returns the text after the type marker on the first line that has one, e.g.
                    // "ProcessorNameString    REG_SZ    Intel(R) Core(TM) ..." gives "Intel(R)
                    // Core(TM) ...".
                    return line.substring(idx + "REG_SZ".length()).trim();
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private void evaluateEarlyBottleneck() {
        String g = gpuRenderer.toLowerCase(Locale.ROOT);
        // Substring heuristic on the renderer name; a match both adds the integrated-GPU hint and
        // suppresses the many-threads hint below.
        boolean integrated = g.contains("intel") || g.contains("uhd") || g.contains("hd graphics") || g.contains("iris") ||
                g.contains("radeon graphics") || g.contains("mali") || g.contains("adreno") || g.contains("apple");
        // Converts bytes to GiB: 8589934592 bytes gives exactly 8.0, which is not below 8.0, so no
        // low-memory hint; unknown memory (0) is excluded by the > 0 test.
        double ramGB = totalMemoryBytes / (1024.0*1024.0*1024.0);
        if (integrated) {
            bottleneckHints.add("检测到集成显卡，GPU 性能可能成为主要瓶颈（尤其在高分辨率/高画质下）。");
        }
        if (ramGB > 0 && ramGB < 8.0) {
            bottleneckHints.add("系统内存不足 8GB，可能会影响整体流畅度。");
        }
        if (cpuThreads >= 12 && !integrated) {
            bottleneckHints.add("CPU 核心/线程较多，适合加载较多实体或后台任务。");
        }

        // 基于世代差的瓶颈提示（CPU旧、显卡新）
        int cpuYear = estimateCpuYear();
        int gpuYear = estimateGpuYear(gpuRenderer);
        // Either estimate returns 0 when unknown, and then no generation comparison is made.
        if (cpuYear > 0 && gpuYear > 0) {
            int diff = gpuYear - cpuYear;
            // Worked case: Family 6 Model 58 maps to 2012 and an "RTX 3060" renderer maps to 2020;
            // the gap is 8, at least 4, so the old-CPU/new-GPU hint is added with both years.
            if (diff >= 4) {
                bottleneckHints.add(String.format("CPU 架构相对较旧（约 %d 年），而显卡较新（约 %d 年），CPU 可能无法完全发挥显卡性能；建议检查主板 PCIe 版本与显卡驱动。", cpuYear, gpuYear));
            }
        }
        // The balanced-configuration message is added only when no other hint applied, so the list
        // is never empty after detect().
        if (bottleneckHints.isEmpty()) bottleneckHints.add("未检测到明显硬件失衡，配置较为均衡。");
    }

    /**
     * 估算CPU年代（粗略）。通过环境变量、/proc/cpuinfo 或 sysctl 获取 family/model，仅识别 Intel Family 6。
     */
    private static int estimateCpuYear() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // Both start at -1 so that a failed or partial probe cannot match family 6.
        int family = -1, model = -1;
        try {
            if (os.contains("win")) {
                String env = System.getenv("PROCESSOR_IDENTIFIER");
                if (env != null) {
                    Matcher m = Pattern.compile("Family\\s+(\\d+)\\s+Model\\s+(\\d+)", Pattern.CASE_INSENSITIVE).matcher(env);
                    if (m.find()) { family = Integer.parseInt(m.group(1)); model = Integer.parseInt(m.group(2)); }
                }
            } else if (os.contains("linux")) {
                List<String> lines = Files.readAllLines(Path.of("/proc/cpuinfo"));
                for (String ln : lines) {
                    String l = ln.toLowerCase(Locale.ROOT);
                    // Each logical CPU repeats these lines, so the values from the last block win;
                    // "model name" is excluded because it also starts with "model".
                    if (l.startsWith("cpu family")) family = parseIntAfterColon(ln);
                    else if (l.startsWith("model") && !l.startsWith("model name")) model = parseIntAfterColon(ln);
                }
            } else if (os.contains("mac")) {
                family = execInt("sysctl", "-n", "machdep.cpu.family");
                model = execInt("sysctl", "-n", "machdep.cpu.model");
            }
        } catch (Exception ignored) {}
        // Only family 6 is mapped; any other family, including AMD parts, gives 0, meaning
        // unknown.
        if (family == 6) {
            return intelFamily6ModelYear(model);
        }
        return 0;
    }

    private static int parseIntAfterColon(String line) {
        int idx = line.indexOf(':');
        if (idx < 0) return -1;
        // Returns -1 when there is no colon or the text after it is not an integer, e.g. "cpu
        // family\t: 6" gives 6.
        try { return Integer.parseInt(line.substring(idx + 1).trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static int execInt(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // Same 3-second limit as queryRegistry; a timeout, a launch failure or output that is
            // not an integer all give -1.
            if (!p.waitFor(3, TimeUnit.SECONDS)) { p.destroyForcibly(); return -1; }
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return Integer.parseInt(out);
        } catch (Throwable ignored) { return -1; }
    }

    /**
     * Intel Family 6 Model 到年份 的粗略映射（非官方穷尽，仅用于提示）。
     */
    private static int intelFamily6ModelYear(int model) {
        // Lookup by exact model number with no ordering rule: model 158 gives 2017, 167 gives
        // 2020, and any unlisted model gives 0.
        switch (model) {
            case 26: case 30: case 42: case 45: case 46: return 2011;
            case 58: return 2012;
            case 60: case 61: case 62: case 63: return 2013;
            case 69: case 70: return 2014;
            case 78: case 92: return 2016;
            case 85: case 94: return 2015;
            case 142: case 158: return 2017;
            case 166: case 165: return 2019;
            case 167: return 2020;
            case 154: return 2017;
            case 151: case 183: return 2021;
            case 191: return 2022;
            default: return 0;
        }
    }

    /**
     * 根据渲染器字符串估算显卡世代年份（粗略映射，仅用于提示）。
     */
    private static int estimateGpuYear(String gpuRenderer) {
        String g = gpuRenderer.toLowerCase(Locale.ROOT);
        // The first match wins, so the order of the tests matters; "GeForce GTX 1660" contains
        // "gtx 16" and gives 2018, and "Radeon RX 6700 XT" contains "rx 6" and gives 2020.
        if (g.contains("gtx 16") || g.contains("rtx 20")) return 2018;
        if (g.contains("gtx 10")) return 2016;
        if (g.contains("rtx 30") || g.contains("rx 6")) return 2020;
        if (g.contains("rtx 40") || g.contains("rx 7")) return 2022;
        if (g.contains("rtx 50")) return 2024;
        if (g.contains("gtx 9") || g.contains("rx 4")) return 2014;
        if (g.contains("gtx 7")) return 2013;
        if (g.contains("uhd") || g.contains("hd graphics")) return 2015; // Intel iGPU 年代较不确定
        // Tested after the uhd/hd graphics check, so only a renderer without those substrings gets
        // 2019; no match at all returns 0.
        if (g.contains("iris")) return 2019;
        return 0;
    }

    // ===== 手动侦测：GPU占用率等 =====

    public static class GpuUsage {
        /**
         * Immutable result of one sample; a source that cannot report memory stores 0 for both
         * memory fields.
         */
        public final double usagePercent; // 0-100
        public final double vramUsedMB;   // 0 if unknown
        public final double vramTotalMB;  // 0 if unknown
        public GpuUsage(double usagePercent, double vramUsedMB, double vramTotalMB) {
            this.usagePercent = usagePercent; this.vramUsedMB = vramUsedMB; this.vramTotalMB = vramTotalMB;
        }
    }

    /**
     * Latest sample shared between the worker thread and callers; it is null before the first
     * query finishes and whenever the last query found nothing.
     */
    private static final AtomicReference<GpuUsage> GPU_USAGE = new AtomicReference<>();

    // 最近一次查询状态与查询频率限制
    private static final AtomicBoolean GPU_QUERY_IN_FLIGHT = new AtomicBoolean(false);
    /**
     * Written by the thread that wins the compare-and-set, just before it starts the worker;
     * volatile so other threads see the new timestamp.
     */
    private static volatile long lastGpuQueryNanos = 0L;
    /**
     * 4 seconds in nanoseconds, compared against System.nanoTime() differences.
     */
    private static final long GPU_QUERY_INTERVAL_NANOS = 4_000_000_000L; // 约每4秒查询一次

    /**
     * 采样GPU利用率（外部进程查询，受配置 enableGpuUsageDetection 控制）
     */
    public static GpuUsage getGpuUsage() {
        // Called from the render path, so it only schedules work and never waits on a process.
        long now = System.nanoTime();
        // 触发异步查询（带频率限制与并发防护）
        if (now - lastGpuQueryNanos >= GPU_QUERY_INTERVAL_NANOS &&
                GPU_QUERY_IN_FLIGHT.compareAndSet(false, true)) {
            lastGpuQueryNanos = now;
            Thread th = new Thread(() -> {
                try {
                    GpuUsage u = queryGpuUsageBlocking();
                    // Overwrites any earlier sample, so a failed query clears a previously good
                    // value.
                    GPU_USAGE.set(u); // 可能为 null，表示当前不可用
                } finally {
                    // Resetting in finally keeps a thrown error from blocking all later queries.
                    GPU_QUERY_IN_FLIGHT.set(false);
                }
            }, "BenchMark-GPU-Query");
            // Daemon, so a slow external tool cannot keep the JVM alive at shutdown.
            th.setDaemon(true);
            th.start();
        }
        // 立即返回最近一次查询结果（可为 null）
        return GPU_USAGE.get();
    }

    private static GpuUsage queryGpuUsageBlocking() {
        // The config check runs inside the worker, so disabling detection makes the next query
        // store null rather than keep the old sample.
        if (!Config.ENABLE_GPU_USAGE.get()) return null;
        // 根据厂商尝试最优命令，失败回退到通用方法
        String v = vendorCache;
        // Vendor substring picks the tools; an empty cache enables both, and the result order is
        // NVIDIA, then AMD, then Windows counters.
        boolean nvidia = v.isEmpty() || v.contains("nvidia");
        boolean amd = v.isEmpty() || v.contains("amd") || v.contains("ati") || v.contains("advanced micro devices");
        // NVIDIA: nvidia-smi
        if (nvidia) {
            GpuUsage nv = queryNvidiaSmi();
            if (nv != null) return nv;
        }
        // AMD: amdsmi-cli / rocm-smi
        if (amd) {
            GpuUsage a = queryAmdTool();
            if (a != null) return a;
        }
        // Windows 通用：PDH 计数器 — Get-Counter GPU Engine/Adapter Memory/VideoController
        return queryWindowsGpuPerfCounter();
    }

    // Windows 通用计数器查询（PowerShell），追加 VideoController 的 AdapterRAM 作为总显存
    private static GpuUsage queryWindowsGpuPerfCounter() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // Returns null off Windows, so on other systems the result comes only from the vendor
        // tools.
        if (!os.contains("win")) return null;
        // 输出形如 "12.5;2048;8192"，分别为使用率(%), 已用显存(MB), 总显存(MB)
        String script = ("$e=(Get-Counter '\\GPU Engine(*)\\Utilization Percentage' -SampleInterval 1 -MaxSamples 2 -ErrorAction SilentlyContinue).CounterSamples|?{$_.InstanceName -match 'engtype_3D'}|Measure-Object CookedValue -Sum;" +
                         "$u=(Get-Counter '\\GPU Adapter Memory(*)\\Dedicated Usage' -ErrorAction SilentlyContinue).CounterSamples|Measure-Object CookedValue -Sum;" +
                         "$v=(Get-CimInstance Win32_VideoController -ErrorAction SilentlyContinue|Measure-Object AdapterRAM -Maximum).Maximum;" +
                         "if($e.Sum){[math]::Round($e.Sum/2,1).ToString()+';'+[math]::Round(($u.Sum/1MB),1).ToString()+';'+[math]::Round(($v/1MB),1).ToString()}else{'NA'}");
        try {
            Process p = new ProcessBuilder("powershell", "-NoProfile", "-ExecutionPolicy", "Bypass", "-Command", script)
                    .redirectErrorStream(true).start();
            // PowerShell start-up plus the sampling interval take time, so this call gets a
            // 10-second limit, longer than the other probes.
            if (!p.waitFor(10, TimeUnit.SECONDS)) { p.destroyForcibly(); return null; }
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (out.isBlank() || "NA".equalsIgnoreCase(out)) return null;
            String[] parts = out.split(";");
            if (parts.length < 1) return null;
            double usage = Double.parseDouble(parts[0].trim());
            double used = parts.length >= 2 ? Double.parseDouble(parts[1].trim()) : 0.0;
            double total = parts.length >= 3 ? Double.parseDouble(parts[2].trim()) : 0.0;
            // Usage is capped at 100 because summed engine counters can exceed it, e.g.
            // "112.3;2048;8192" is stored as 100.0 with 2048 and 8192 MB.
            return new GpuUsage(Math.min(100.0, usage), used, total);
        } catch (Throwable ignored) {}
        return null;
    }

    private static GpuUsage queryNvidiaSmi() {
        try {
            Process p = new ProcessBuilder("nvidia-smi", "--query-gpu=utilization.gpu,memory.used,memory.total", "--format=csv,noheader,nounits")
                    .redirectErrorStream(true).start();
            // Only a 1-second limit, so a slow nvidia-smi gives null and the AMD and Windows paths
            // are tried next.
            if (!p.waitFor(1, TimeUnit.SECONDS)) { p.destroyForcibly(); return null; }
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (out.isBlank()) return null;
            // Expects one line of "usage, used, total" with units removed, e.g. "37, 2048, 8192"
            // gives 37% and 2048 of 8192 MB; fewer than three fields gives null.
            String[] parts = out.split(",");
            if (parts.length < 3) return null;
            double usage = Double.parseDouble(parts[0].trim());
            double used = Double.parseDouble(parts[1].trim());
            double total = Double.parseDouble(parts[2].trim());
            return new GpuUsage(usage, used, total);
        } catch (Throwable t) { return null; }
    }

    /**
     * Candidate AMD command lines, built on first use and reused; the list order is the order in
     * which they are tried.
     */
    private static volatile List<String[]> amdToolCache = null; // 备选命令列表

    /**
     * Empty until detect() runs; always lowercase with Locale.ROOT so substring tests are not
     * affected by the locale.
     */
    private static volatile String vendorCache = ""; // 以小写缓存厂商字符串

    private static GpuUsage queryAmdTool() {
        // Two threads may both find null and discover the list; each builds an equivalent list,
        // and the last write is kept.
        List<String[]> tools = amdToolCache;
        if (tools == null) {
            tools = discoverAmdTools();
            amdToolCache = tools;
        }
        // Each command is run in turn, and the first that yields a non-null sample ends the
        // search.
        for (String[] cmd : tools) {
            try {
                GpuUsage usage = runAndParseAmd(cmd);
                if (usage != null) return usage;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private static List<String[]> discoverAmdTools() {
        List<String[]> tools = new ArrayList<>();
        // 先加入系统 PATH 中可能存在的命令
        tools.add(new String[]{"rocm-smi", "--showuse", "--showmemuse"});
        tools.add(new String[]{"amdsmi-cli", "--showuse", "--showmemuse"});
        // Windows 常见安装目录
        try {
            Path rocm = Path.of("C:\\Program Files\\AMD\\ROCm");
            if (Files.isDirectory(rocm)) {
                // Each version subfolder that has a bin directory adds both executables, so the
                // list grows with the number of installed versions.
                try (DirectoryStream<Path> versions = Files.newDirectoryStream(rocm)) {
                    for (Path ver : versions) {
                        if (!Files.isDirectory(ver)) continue;
                        Path bin = ver.resolve("bin");
                        if (Files.isDirectory(bin)) {
                            tools.add(new String[]{bin.resolve("amdsmi-cli.exe").toString(), "--showuse", "--showmemuse"});
                            tools.add(new String[]{bin.resolve("rocm-smi.exe").toString(), "--showuse", "--showmemuse"});
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return tools;
    }

    private static GpuUsage runAndParseAmd(String[] cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // 3-second limit per candidate, so many unreachable tools can add up to several
            // seconds in the worker thread.
            if (!p.waitFor(3, TimeUnit.SECONDS)) { p.destroyForcibly(); return null; }
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (out.isBlank()) return null;
            // 粗略解析 GPU utilization
            double usage = parseAmdPercent(out, "GPU use");
            // -1 means no parseable percentage was found, so this command is counted as a failure
            // and the next one is tried.
            if (usage < 0) return null;
            // 简化：仅提供使用率，显存未知
            return new GpuUsage(usage, 0, 0);
        } catch (Throwable t) { return null; }
    }

    private static double parseAmdPercent(String out, String key) {
        for (String line : out.split("\r?\n")) {
            if (line.contains(key) && line.contains("%")) {
                // Scans back from the last '%' over digits only, so "GPU use (%): 45%" gives 45; a
                // '%' with no digits before it skips to the next line.
                int end = line.lastIndexOf('%'); int start = end; while (start > 0 && Character.isDigit(line.charAt(start-1))) start--;
                if (start < end) {
                    try { return Double.parseDouble(line.substring(start, end).trim()); } catch (NumberFormatException ignored) { return -1; }
                }
            }
        }
        return -1;
    }

    // ===== 路径与说明 =====
    public static Path getReportDirectory() {
        // Resolves the configured directory against the game directory, e.g. "benchmark" becomes
        // <gamedir>/benchmark; by Path.resolve rules an absolute setting replaces the base.
        return FMLPaths.GAMEDIR.get().resolve(Config.REPORT_DIRECTORY.get());
    }
}
