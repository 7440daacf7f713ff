// Stand-in for Minecraft's multi-pack resource manager: the "data" or "assets" folders of the
// loaded packs (folders, or jars opened as file systems); a later pack wins.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class PackResourceManager implements ResourceManager {
    private final String type;
    private final List<Path> packs;

    /** type is "data" or "assets"; each pack is the root that holds that folder. */
    public PackResourceManager(String type, List<Path> packs) {
        this.type = type;
        this.packs = new ArrayList<>(packs);
    }

    /** A mod's root is part of the game's one "mod_resources" pack; any other pack is known by its path. */
    private static String packId(Path pack) {
        return Files.isRegularFile(pack.resolve("META-INF/mods.toml")) ? "mod_resources" : pack.toString();
    }

    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve(type).resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(packId(packs.get(i)), file));
        }
        return Optional.empty();
    }

    @Override public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.toList()) {
                    Path base = namespace.resolve(folder);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = folder + "/" + base.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.m_135820_(
                                    namespace.getFileName().toString().replace("/", "") + ":" + path);
                            if (id != null && filter.test(id)) found.put(id, new Resource(packId(pack), file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    @Override public Set<String> m_7187_() {
        Set<String> names = new TreeSet<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                namespaces.forEach(n -> names.add(n.getFileName().toString().replace("/", "")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return names;
    }
}
