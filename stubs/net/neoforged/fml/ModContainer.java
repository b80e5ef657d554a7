package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stand-in for FML's ModContainer: a mod's extension points, and its configs, each loaded when
 * registered from &lt;game dir&gt;/config/&lt;modid&gt;-&lt;type&gt;.toml.
 */
public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensions = new HashMap<>();
    private final List<ModConfigSpec> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        String name = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        Path file = FMLPaths.GAMEDIR.get().resolve("config").resolve(name);
        // The file is read right away here; NeoForge only records the config at registration and
        // loads client configs in a later step.
        spec.load(file);
        configs.add(spec);
    }

    public List<ModConfigSpec> getConfigs() {
        return configs;
    }
}
