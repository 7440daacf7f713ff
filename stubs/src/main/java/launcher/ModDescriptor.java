// The launcher's reading of a META-INF/mods.toml: the first mod's id, name and version, and its
// dependencies with their ordering. Only the plain TOML that mod descriptors use is read.
package launcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record ModDescriptor(String modId, String version, String displayName, List<Dependency> dependencies,
                            List<String> mixinConfigs) {
    public record Dependency(String modId, boolean mandatory, String versionRange, String ordering) {}

    public static ModDescriptor parse(String text) {
        List<Map<String, String>> mods = new ArrayList<>();
        List<Map<String, String>> dependencies = new ArrayList<>();
        List<Map<String, String>> mixins = new ArrayList<>();
        Map<String, String> current = new LinkedHashMap<>();
        for (String raw : text.split("\\R")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[[")) {
                String table = line.substring(2, line.indexOf("]]")).strip();
                current = new LinkedHashMap<>();
                if (table.equals("mods")) mods.add(current);
                else if (table.startsWith("dependencies")) dependencies.add(current);
                else if (table.equals("mixins")) mixins.add(current);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String value = line.substring(eq + 1).strip();
            if (value.startsWith("\"")) value = value.substring(1, value.indexOf('"', 1));
            else if (value.contains("#")) value = value.substring(0, value.indexOf('#')).strip();
            current.put(line.substring(0, eq).strip(), value);
        }
        if (mods.isEmpty() || !mods.get(0).containsKey("modId"))
            throw new IllegalArgumentException("mods.toml names no mod");
        Map<String, String> mod = mods.get(0);
        List<Dependency> deps = new ArrayList<>();
        for (Map<String, String> d : dependencies)
            deps.add(new Dependency(d.get("modId"), !"false".equals(d.getOrDefault("mandatory", "true")),
                    d.getOrDefault("versionRange", ""), d.getOrDefault("ordering", "NONE")));
        List<String> configs = new ArrayList<>();
        mixins.forEach(m -> configs.add(m.get("config")));
        return new ModDescriptor(mod.get("modId"), mod.getOrDefault("version", "0"),
                mod.getOrDefault("displayName", mod.get("modId")), deps, configs);
    }
}
