/*
 * Wraps a resource manager so that artwork reads are bounded and recorded. Single-resource lookups
 * reject absolute or parent-relative paths and return resources whose opener runs through open.
 * open caps sizes, checks PNG headers and records evidence for each id on its first read. include
 * forces such a read, inputs returns the evidence in first-read order, and the other lookups pass
 * straight to the delegate without recording anything.
 */
package dev.velsario.export;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

final class ExportArtResources implements ResourceManager {
  private static final long MAX_INPUT_BYTES = 32L * 1024L * 1024L;
  private static final long PNG_SIGNATURE = -8552249625308161526L;

  private final ResourceManager delegate;
  private final Map<ResourceLocation, ExportResourceEvidence> inputs = new LinkedHashMap<>();
  /**
   * Bytes read across every open on this instance, repeated opens of one id included; it is
   * compared with MAX_INPUT_BYTES.
   */
  private long total;

  ExportArtResources(ResourceManager delegate) {
    this.delegate = delegate;
  }

  @Override
  public Optional<Resource> m_213713_(ResourceLocation id) {
    if (id.m_135815_().startsWith("/") || id.m_135815_().contains("..")) {
      throw new IllegalArgumentException("Invalid resource path: " + id);
    }
    return delegate
        .m_213713_(id)
        .map(resource -> new Resource(resource.m_247173_(), () -> open(id, resource), resource::m_215509_));
  }

  private ByteArrayInputStream open(ResourceLocation id, Resource resource) throws IOException {
    byte[] bytes;
    try (InputStream stream = resource.m_215507_()) {
      // One byte beyond the 8 MiB per-resource cap is read so an oversized stream can be detected.
      bytes = stream.readNBytes(8_388_609);
    }
    if (bytes.length > 8_388_608 || (total += bytes.length) > MAX_INPUT_BYTES) {
      throw new IOException("Sealed model input budget exceeded: " + id);
    }
    if (id.m_135815_().endsWith(".png")) {
      // The fixed signature and first chunk fields must match before width and height are read
      // from bytes 16 to 23 as big-endian ints.
      ByteBuffer header = ByteBuffer.wrap(bytes);
      if (bytes.length < 24
          || header.getLong() != PNG_SIGNATURE
          || header.getInt() != 13
          || header.getInt() != 0x49484452) {
        throw new IOException("Invalid PNG header: " + id);
      }
      int width = header.getInt();
      int height = header.getInt();
      if (width < 1 || height < 1 || width > 2048 || height > 2048) {
        throw new IOException("Source PNG exceeds 2048 pixels: " + id);
      }
    }
    // Only the first read of an id is kept, so later reads neither replace its evidence nor change
    // its order.
    if (!inputs.containsKey(id)) {
      inputs.put(id, ExportResourceEvidence.embedded(id, resource, bytes));
    }
    return new ByteArrayInputStream(bytes);
  }

  void include(ResourceLocation id) throws IOException {
    if (inputs.containsKey(id)) {
      return;
    }
    // The stream is opened only to trigger the checks and recording done on open; its contents are
    // discarded.
    InputStream ignored = m_215595_(id);
    if (ignored != null) {
      ignored.close();
    }
  }

  List<ExportResourceEvidence> inputs() {
    return List.copyOf(inputs.values());
  }

  @Override
  public Set<String> m_7187_() {
    return delegate.m_7187_();
  }

  @Override
  public List<Resource> m_213829_(ResourceLocation id) {
    return delegate.m_213829_(id);
  }

  @Override
  public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
    return delegate.m_214159_(path, filter);
  }

  @Override
  public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) {
    return delegate.m_214160_(path, filter);
  }

  @Override
  public Stream<PackResources> m_7536_() {
    return delegate.m_7536_();
  }
}
