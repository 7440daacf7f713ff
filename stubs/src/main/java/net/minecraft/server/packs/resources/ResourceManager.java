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
    /** listResources: every file under the folder whose id passes the filter. */
    Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);
    /** getNamespaces */
    Set<String> m_7187_();

    /** open: the file's bytes; an absent file throws FileNotFoundException. */
    default InputStream m_215595_(ResourceLocation id) throws IOException { return m_215593_(id).m_215507_(); }
}
