package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

/**
 * Stand-in for Minecraft's MutableComponent. A translatable text resolves through
 * assets/&lt;namespace&gt;/lang/en_us.json on the classpath (the namespace is the key's first part);
 * a key with no translation shows as the key itself, as in the game. Styles are not drawn here.
 */
public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();

    private final String key;
    private final Object[] args;

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        if (key == null) {
            return String.valueOf(args[0]);
        }
        String pattern = LANGUAGES.computeIfAbsent(key.split("\\.")[0], MutableComponent::load).get(key);
        if (pattern == null) {
            return key;
        }
        Object[] values = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            return String.format(pattern, values);
        } catch (IllegalFormatException e) {
            // A pattern that does not fit its arguments shows the key here, while the game shows
            // the translated text unformatted.
            return key;
        }
    }

    private static Map<String, String> load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Map.of();
            }
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<HashMap<String, String>>() { }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
