/*
 * Mod entry point: when the loader constructs it, it registers Config.SPEC with its container as
 * the mod's client-side configuration.
 */
package com.sollezo.benchmark;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod("benchmark")
public class Benchmark {
    public static final Logger LOGGER = LoggerFactory.getLogger("BenchMark");

    public Benchmark(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
    }
}
