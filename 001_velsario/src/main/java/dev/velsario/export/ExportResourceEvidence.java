/*
 * Records where a resource came from and under what terms: its id, source pack, owning mod and
 * version, a 64-hex-digit digest, a permission notice and whether the bytes are embedded. embedded
 * classifies resources read during export by comparing them with the installed mod file. reference
 * checks that the active resource matches the installed provider, and fingerprint hashes a
 * resource with ownership supplied by the caller. installedModAsset and digest supply the hashes
 * that these paths compare.
 */
package dev.velsario.export;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

public record ExportResourceEvidence(
    ResourceLocation id,
    String packId,
    String ownerModId,
    String ownerModVersion,
    String sha256,
    String permission,
    boolean embedded) {
  static final String PROJECT_MIT = "Blade Tetra MIT";
  static final String UPSTREAM_MIT = "Documented SlashBlade MIT";
  static final String EXTERNAL = "External input; original terms apply";
  static final String GENERATED = "Generated from recorded inputs";

  /**
   * Every text field must be non-blank and the digest exactly 64 lowercase hex characters; a null
   * string fails here with a NullPointerException.
   */
  public ExportResourceEvidence {
    Objects.requireNonNull(id);
    if (packId.isBlank()
        || ownerModId.isBlank()
        || ownerModVersion.isBlank()
        || permission.isBlank()
        || !sha256.matches("[0-9a-f]{64}")) {
      throw new IllegalArgumentException("Incomplete resource evidence: " + id);
    }
  }

  /**
   * True only for embedded bytes whose permission is none of the three in-project notices.
   */
  boolean externalEmbedding() {
    return embedded
        && !PROJECT_MIT.equals(permission)
        && !UPSTREAM_MIT.equals(permission)
        && !GENERATED.equals(permission);
  }

  static ExportResourceEvidence embedded(
      ResourceLocation id, Resource resource, byte[] bytes) {
    String pack = resource.m_215506_();
    String digest = BladeExportArchive.hash(bytes);
    // The owner is the mod id from a "mod:" pack name, else "resource_pack"; when no mod container
    // has that id, the version below falls back to "unknown".
    String owner = pack.startsWith("mod:") ? pack.substring("mod:".length()) : "resource_pack";
    String permission = EXTERNAL;
    boolean aggregate = "mod_resources".equals(pack);
    String namespace = id.m_135827_();
    // Reclassification is tried only for the aggregate mod pack or the mod that owns the id's
    // namespace, and only when the bytes equal the installed file; a pack override with different
    // bytes stays external.
    if (aggregate || pack.equals("mod:" + namespace)) {
      try {
        ExportResourceEvidence local = installedModAsset(id, namespace);
        if (local.sha256().equals(digest)) {
          owner = namespace;
          if ("blade_tetra".equals(namespace)) {
            permission =
                id.m_135815_().equals("model/modular/wood.obj")
                    || id.m_135815_().equals("model/modular/wood.png")
                    ? UPSTREAM_MIT
                    : PROJECT_MIT;
          } else if (id.toString().equals("slashblade:model/rodai_netherite.png")
              && digest.equals("1b134b691b82a701a74d77c710d3413e42932b9118358551331ca4aafed64164")) {
            // Only this hash-verified SlashBlade texture is treated as documented MIT.
            permission = UPSTREAM_MIT;
          }
        }
      } catch (IOException ignored) {
        // An unreadable provider keeps the external-input notice.
      }
    }
    Optional<? extends ModContainer> container =
        ModList.get().getModContainerById(owner);
    String version =
        container.map(mod -> mod.getModInfo().getVersion().toString()).orElse("unknown");
    return new ExportResourceEvidence(
        id, pack, owner, version, digest, permission, true);
  }
  public static ExportResourceEvidence reference(
      ResourceManager resources, ResourceLocation id, String modId) throws IOException {
    // The active resource may come from any pack, so its digest must equal the copy in the
    // provider's own file. The evidence then takes the provider's version and permission but the
    // active pack id, with embedded false.
    Resource resource = resources.m_215593_(id);
    ExportResourceEvidence declared = installedModAsset(id, modId);
    try (InputStream stream = resource.m_215507_()) {
      String selected = digest(id, stream);
      if (!selected.equals(declared.sha256())) {
        throw new IOException(
            "Active resource differs from installed provider " + modId + ": " + id);
      }
      return new ExportResourceEvidence(
          id,
          resource.m_215506_(),
          modId,
          declared.ownerModVersion(),
          selected,
          declared.permission(),
          false);
    }
  }

  static ExportResourceEvidence installedModAsset(ResourceLocation id, String modId)
      throws IOException {
    IModFileInfo file =
        ModList.get().getModFileById(modId);
    ModContainer container =
        ModList.get()
            .getModContainerById(modId)
            .orElseThrow(() -> new IOException("Resource provider is missing: " + modId));
    // Paths that are absolute or contain ".." are refused before being resolved inside the mod
    // file's assets folder.
    if (id.m_135815_().contains("..") || id.m_135815_().startsWith("/")) {
      throw new IOException("Invalid resource path: " + id);
    }
    Path path =
        file.getFile().findResource(
            "assets", id.m_135827_(), id.m_135815_());
    try (InputStream stream = Files.newInputStream(path)) {
      return new ExportResourceEvidence(
          id,
          "mod:" + modId,
          modId,
          container.getModInfo().getVersion().toString(),
          digest(id, stream),
          "Referenced from the installed provider; original license applies",
          false);
    }
  }

  static String digest(ResourceLocation id, InputStream stream) throws IOException {
    // One extra byte is read so that anything over 8 MiB is refused instead of being hashed in
    // part.
    byte[] bytes = stream.readNBytes(8_388_609);
    if (bytes.length > 8_388_608) {
      throw new IOException("Resource too large to verify: " + id);
    }
    return BladeExportArchive.hash(bytes);
  }

  /**
   * Unlike embedded, no ownership is inferred; the caller's owner, version and permission are
   * stored with the resource's pack id and digest.
   */
  public static ExportResourceEvidence fingerprint(
      ResourceLocation id,
      Resource resource,
      String ownerModId,
      String ownerModVersion,
      String permission,
      boolean embedded) throws IOException {
    try (InputStream stream = resource.m_215507_()) {
      return new ExportResourceEvidence(
          id,
          resource.m_215506_(),
          ownerModId,
          ownerModVersion,
          digest(id, stream),
          permission,
          embedded);
    }
  }
}
