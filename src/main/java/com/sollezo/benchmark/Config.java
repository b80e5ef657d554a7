/*
 * Declares the mod's three user-editable settings: report folder, default test length and GPU
 * usage polling. SPEC is built from them for registration.
 */
package com.sollezo.benchmark;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<String> REPORT_DIRECTORY = BUILDER
            .comment("The folder (relative to the game directory) where benchmark reports are saved.")
            .define("reportDirectory", "benchmark_reports");

    public static final ModConfigSpec.IntValue DEFAULT_TEST_DURATION = BUILDER
            .comment("Default benchmark test duration in seconds.")
            .defineInRange("defaultTestDuration", 30, 5, 600);

    public static final ModConfigSpec.BooleanValue ENABLE_GPU_USAGE = BUILDER
            .comment("Try to query GPU usage via external tools (nvidia-smi / rocm-smi / amdsmi-cli). May not be available on all systems.")
            .define("enableGpuUsageDetection", true);

    /**
     * Static fields initialise top to bottom, so the spec must be built after every define above;
     * a value defined below this line would not be part of SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
