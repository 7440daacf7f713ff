// The launcher's config files: config/<modid>-<type>.toml in the game folder, in plain TOML
// (sections, key = value, # comments). A missing file is written with the defaults.
package launcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

final class ConfigFiles {
    private ConfigFiles() {}

    /** Loads each config of the given type, then posts ModConfigEvent.Loading on its mod's bus. */
    static void load(List<ModContainer> containers, ModConfig.Type type, Path gameDir) {
        for (ModContainer container : containers) {
            for (ModConfig config : container.configs()) {
                if (config.getType() != type) continue;
                // Every type lands in config/ here; Forge keeps SERVER configs in each world's
                // serverconfig folder.
                Path file = gameDir.resolve("config").resolve(config.getFileName());
                try {
                    if (!Files.exists(file)) {
                        Files.createDirectories(file.getParent());
                        Files.writeString(file, write(config.getSpec()));
                    }
                    config.getSpec().load(read(Files.readString(file)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                ModLoader.withContext(container, () -> container.bus().post(new ModConfigEvent.Loading(config)));
            }
        }
    }

    static Map<String, Object> read(String text) {
        Map<String, Object> values = new HashMap<>();
        String section = "";
        for (String raw : text.split("\\R")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                section = line.substring(1, line.indexOf(']')).strip() + ".";
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String value = line.substring(eq + 1).strip();
            Object parsed;
            // Only booleans, quoted strings, integers and decimals are told apart; TOML arrays and
            // inline tables stay raw text and escape sequences are kept as written, unlike Forge's
            // TOML reader.
            if (value.equals("true") || value.equals("false")) parsed = Boolean.parseBoolean(value);
            else if (value.startsWith("\"")) parsed = value.substring(1, value.lastIndexOf('"'));
            else if (value.matches("[-+]?\\d+")) parsed = Integer.parseInt(value);
            else {
                try {
                    parsed = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    parsed = value;
                }
            }
            values.put(section + line.substring(0, eq).strip(), parsed);
        }
        return values;
    }

    static String write(ForgeConfigSpec spec) {
        StringBuilder out = new StringBuilder();
        List<String> section = new ArrayList<>();
        for (ForgeConfigSpec.ConfigValue<?> value : spec.values()) {
            List<String> path = value.getPath();
            List<String> parent = path.subList(0, path.size() - 1);
            if (!parent.equals(section)) {
                section = new ArrayList<>(parent);
                out.append('\n').append('[').append(String.join(".", parent)).append("]\n");
            }
            for (String line : value.comment().split("\n")) if (!line.isBlank()) out.append("# ").append(line).append('\n');
            out.append(path.get(path.size() - 1)).append(" = ").append(value.getDefault()).append('\n');
        }
        return out.toString().stripLeading();
    }
}
