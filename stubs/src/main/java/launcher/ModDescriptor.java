// The launcher's reading of a META-INF/mods.toml: each mod's id, name and version, and its
// dependencies with their ordering. Only the plain TOML that mod descriptors use is read.
package launcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record ModDescriptor(String modId, String version, String displayName, List<Dependency> dependencies) {
    public record Dependency(String modId, boolean mandatory, String versionRange, String ordering) {}

    /** Every mod that the descriptor names. */
    public static List<ModDescriptor> parse(String text) {
        List<Map<String, String>> mods = new ArrayList<>();
        Map<String, List<Map<String, String>>> dependencies = new LinkedHashMap<>();
        Map<String, String> current = new LinkedHashMap<>();
        for (String raw : text.split("\\R")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[[")) {
                String table = line.substring(2, line.indexOf("]]")).strip();
                current = new LinkedHashMap<>();
                if (table.equals("mods")) mods.add(current);
                else if (table.startsWith("dependencies."))
                    dependencies.computeIfAbsent(table.substring("dependencies.".length()), k -> new ArrayList<>()).add(current);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String value = line.substring(eq + 1).strip();
            // Only double-quoted and bare one-line values are read, unlike full TOML as Forge
            // reads it. An escaped quote cuts the value short, single-quoted strings keep their
            // quotes, and arrays and inline tables stay raw text. Keys above the first [[ ]] table
            // go into a map that is then dropped.
            if (value.startsWith("\"")) value = value.substring(1, value.indexOf('"', 1));
            else if (value.contains("#")) value = value.substring(0, value.indexOf('#')).strip();
            current.put(line.substring(0, eq).strip(), value);
        }
        if (mods.isEmpty() || mods.stream().anyMatch(m -> !m.containsKey("modId")))
            throw new IllegalArgumentException("mods.toml names no mod");
        List<ModDescriptor> found = new ArrayList<>();
        for (Map<String, String> mod : mods) {
            List<Dependency> deps = new ArrayList<>();
            for (Map<String, String> d : dependencies.getOrDefault(mod.get("modId"), List.of()))
                deps.add(new Dependency(d.get("modId"), !"false".equals(d.getOrDefault("mandatory", "true")),
                        d.getOrDefault("versionRange", ""), d.getOrDefault("ordering", "NONE")));
            found.add(new ModDescriptor(mod.get("modId"), mod.getOrDefault("version", "0"),
                    mod.getOrDefault("displayName", mod.get("modId")), deps));
        }
        return found;
    }
}
