// Stand-in for Minecraft's ResourceManager.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import java.io.IOException;
import java.io.InputStream;

public interface ResourceManager {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation id);
    /** getResourceOrThrow: an absent file throws FileNotFoundException. */
    default Resource m_215593_(ResourceLocation id) throws FileNotFoundException {
        return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
    /** open: the file's stream; an absent file throws FileNotFoundException. */
    default java.io.InputStream m_215595_(ResourceLocation id) throws java.io.IOException {
        return m_215593_(id).m_215507_();
    }
    /** listResources: every file under the folder whose id passes the filter. */
    Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);
    /** getNamespaces */
    Set<String> m_7187_();
    /** getResourceStack: every pack's copy; here the one that wins. */
    default java.util.List<Resource> m_213829_(ResourceLocation id) { return m_213713_(id).map(java.util.List::of).orElse(java.util.List.of()); }
    /** listResourceStacks */
    default Map<ResourceLocation, java.util.List<Resource>> m_214160_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, java.util.List<Resource>> stacks = new java.util.TreeMap<>();
        // Each stack holds only the winning file, where Minecraft lists every pack's copy.
        m_214159_(folder, filter).forEach((id, resource) -> stacks.put(id, java.util.List.of(resource)));
        return stacks;
    }
    /** listPacks */
    default java.util.stream.Stream<net.minecraft.server.packs.PackResources> m_7536_() { return java.util.stream.Stream.empty(); }
}
