// Stand-in for Minecraft's Resource: one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final net.minecraft.server.packs.PackResources source;
    private final IoSupplier<InputStream> opener;
    private final IoSupplier<ResourceMetadata> metadata;

    public Resource(String packId, Path file) {
        // Metadata is always empty here, where Minecraft reads the file's .mcmeta sibling.
        this(() -> packId, () -> Files.newInputStream(file), () -> ResourceMetadata.f_215577_);
    }

    public Resource(net.minecraft.server.packs.PackResources source, IoSupplier<InputStream> opener,
                    IoSupplier<ResourceMetadata> metadata) {
        this.source = source;
        this.opener = opener;
        this.metadata = metadata;
    }

    /** source */
    public net.minecraft.server.packs.PackResources m_247173_() { return source; }
    /** metadata */
    public ResourceMetadata m_215509_() throws IOException { return metadata.m_247737_(); }

    /** open */
    public InputStream m_215507_() throws IOException { return opener.m_247737_(); }
    /** openAsReader */
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
    }
    /** sourcePackId */
    public String m_215506_() { return source.m_8017_(); }
}
