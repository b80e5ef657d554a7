/*
 * Loads the mod through the example's start-up against a temporary game directory that holds a
 * hand-written client config. It then checks that the three config values took effect and that the
 * container carries a config screen factory.
 */
package com.sollezo.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollezo.benchmark.client.HardwareInfo;
import com.sollezo.benchmark.example.GameExample;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadTest {
    @TempDir
    Path gameDir;

    @Test
    void loadingTheModRegistersItsClientConfigAndConfigScreen() throws Exception {
        // The config folder and file must exist before loadMod runs, because the values are read
        // during that setup.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/benchmark-client.toml"),
                "reportDirectory = \"my_reports\"\ndefaultTestDuration = 42\nenableGpuUsageDetection = false\n");

        ModContainer container = GameExample.loadMod(gameDir);

        // The relative reportDirectory resolves under the game directory passed to loadMod.
        assertEquals(gameDir.resolve("my_reports"), HardwareInfo.getReportDirectory());
        assertEquals(42, Config.DEFAULT_TEST_DURATION.get());
        assertFalse(Config.ENABLE_GPU_USAGE.get());
        assertTrue(container.getCustomExtension(IConfigScreenFactory.class).isPresent());
    }
}
