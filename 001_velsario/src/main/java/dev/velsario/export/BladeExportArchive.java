/*
 * Builds a sealed blade add-on jar and writes it under the game directory. write validates
 * dependencies, fittings and appearance provenance, then fills a path-sorted map of entries: mod
 * descriptor, pack file, named-blade data, language files, notices, baked textures and the nested
 * battle runtime with its profile. It hashes every entry gathered so far into a certificate that
 * is added last. writeArchive then checks the size limits, zips the entries to a temporary file,
 * reads them back through verifyArchive and only then moves the file to its final name.
 */
package dev.velsario.export;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.minecraft.resources.ResourceLocation;

final class BladeExportArchive {
    private static final Gson JSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, new ResourceLocation.Serializer())
            .setPrettyPrinting()
            .create();
    /**
     * Earliest date the ZIP entry time format can hold.
     */
    private static final LocalDateTime ZIP_EPOCH = LocalDateTime.of(1980, 1, 1, 0, 0);
    /**
     * Written as RESOURCE-USAGE-NOTICE.txt only when some used input is an external embedding.
     */
    private static final String NOTICE = """
            This export is intended for personal use unless the applicable licenses permit distribution.
            Models, textures and other inputs retain their original terms. Unknown terms are not MIT.
            Obtain any required rights before distributing protected assets publicly.
            Neither Blade Studio's MIT license nor the confirmation dialog grants third-party rights.
            """;

    record Metadata(String modId, String version, String title, String author, String description,
                    String bladeName, String chineseBladeName, String lore, String chineseLore,
                    byte[] logo) {
        /**
         * Short form uses the title as the blade name and leaves the Chinese fields and the lore
         * empty; its empty logo means no logo entry and no logoFile line are written.
         */
        Metadata(String modId, String version, String title, String author, String description) {
            this(modId, version, title, author, description, title, "", "", "", new byte[0]);
        }

        /**
         * modId must be bt_export_ plus 1 to 50 lowercase letters, digits or underscores, and may
         * not equal bt_export_runtime, the id that mods.toml always lists as a dependency. For
         * example, bt_export_my_blade passes and bt_export_ fails. version must be three
         * dot-separated numbers such as 1.0.0. The logo becomes a single archive entry, so it
         * shares the per-entry byte cap.
         */
        Metadata {
            if (modId.equals("bt_export_runtime")
                    || !modId.matches("bt_export_[a-z0-9_]{1,50}")
                    || !version.matches("[0-9]+\\.[0-9]+\\.[0-9]+")
                    || version.length() > 30
                    || title.isBlank() || title.length() > 100
                    || author.length() > 64
                    || description.length() > 800
                    || bladeName.isBlank() || bladeName.length() > 100
                    || chineseBladeName.length() > 100
                    || lore.length() > 800
                    || chineseLore.length() > 800
                    || logo.length > MAX_ENTRY_BYTES) {
                throw new IllegalArgumentException("Invalid exported add-on metadata");
            }
        }

        Metadata withLogo(byte[] replacement) {
            return new Metadata(modId, version, title, author, description, bladeName,
                    chineseBladeName, lore, chineseLore, replacement);
        }
    }

    record Dependency(String modId, String version, String versionRange) {
        Dependency(String modId, String version) {
            // The short form takes its range from ExportDependencyVersions.range.
            this(modId, version, ExportDependencyVersions.range(modId, version));
        }

        /**
         * Ids must start with a lowercase letter and be 2 to 64 characters long, and blade_tetra
         * and tetra are refused, so the exported jar can never declare them.
         */
        Dependency {
            if (!modId.matches("[a-z][a-z0-9_]{1,63}")
                    || !version.matches("[a-zA-Z0-9_.+\\-]{1,64}")
                    || modId.equals("blade_tetra") || modId.equals("tetra")) {
                throw new IllegalArgumentException("Invalid or non-portable dependency: " + modId);
            }
        }
    }

    record Fitting(NamedPartProvenance source, List<ExportResourceEvidence> assets) {
        /**
         * Each named fitting must carry at least one asset evidence record.
         */
        Fitting {
            assets = List.copyOf(assets);
            if (assets.isEmpty()) throw new IllegalArgumentException("Missing resource provenance: " + source.slot());
        }
    }

    static Path write(Path server, Metadata metadata, String targetVersion,
                      NativeBladeExport export, List<Dependency> dependencies,
                      List<Fitting> fittings, List<ExportResourceEvidence> appearanceInputs,
                      Map<ResourceLocation, byte[]> bakedTextures, ExportBattleProfile battleProfile) throws IOException {
        Objects.requireNonNull(battleProfile, "A sealed export always includes a portable battle profile");
        if (!battleProfile.moves().isEmpty() && !battleProfile.supports(export.combo())) {
            throw new IllegalArgumentException("Custom moves require the portable custom combo root");
        }
        ResourceLocation bladeId = ResourceLocation.fromNamespaceAndPath(metadata.modId(), "sealed_blade");
        // minecraft and forge are seeded first, so a dependency naming either of them fails as a
        // duplicate, just as a repeated mod id does.
        Set<String> required = new HashSet<>(Set.of("minecraft", "forge"));
        for (Dependency dependency : dependencies) {
            if (!required.add(dependency.modId())) {
                throw new IllegalArgumentException("Duplicate dependency: " + dependency.modId());
            }
        }
        // slashblade must be among the declared dependencies.
        if (!required.contains("slashblade")) {
            throw new IllegalArgumentException("Missing target dependencies");
        }
        // The namespaces of both fusion abilities must be declared dependencies or be minecraft or
        // forge.
        if (battleProfile.fusion() != null && (!required.contains(battleProfile.fusion().releaseAbility().m_135827_())
                || !required.contains(battleProfile.fusion().responseAbility().m_135827_()))) {
            throw new IllegalArgumentException("Missing fusion provider dependency");
        }
        if (bakedTextures.size() > 128) throw new IllegalArgumentException("Too many exported assets");
        Set<String> fittedSlots = new HashSet<>();
        for (Fitting fitting : fittings) {
            String slot = fitting.source().slot();
            // Each fitting slot must be blade, saya, tsuba or backplate, and no slot may appear
            // twice.
            if (!Set.of("blade", "saya", "tsuba", "backplate").contains(slot) || !fittedSlots.add(slot)) {
                throw new IllegalArgumentException("Unexpected or duplicate named fitting: " + slot);
            }
        }
        // The model and the texture must each either live in the add-on's own namespace or match a
        // referenced, non-embedded input whose owner mod id and version both equal a declared
        // dependency.
        for (ResourceLocation reference : List.of(export.model(), export.texture())) {
            boolean selfContained = reference.m_135827_().equals(metadata.modId());
            boolean declared = appearanceInputs.stream().anyMatch(evidence -> reference.equals(evidence.id())
                    && !evidence.embedded()
                    && dependencies.stream().anyMatch(dependency -> dependency.modId().equals(evidence.ownerModId())
                    && dependency.version().equals(evidence.ownerModVersion())));
            if (!selfContained && !declared) {
                throw new IllegalArgumentException("Unverified appearance dependency: " + reference);
            }
        }
        // If textures were baked, at least one recorded input must be marked embedded.
        if (!bakedTextures.isEmpty() && appearanceInputs.stream().noneMatch(ExportResourceEvidence::embedded)) {
            throw new IllegalArgumentException("Baked appearance has no recorded inputs");
        }
        // The TreeMap keeps entries in path order, so the zip entries and the certificate hash map
        // both come out in that order.
        Map<String, byte[]> files = new TreeMap<>();
        // Removes inputs shared by the appearance and the fittings while keeping first-seen order
        // for the notices.
        LinkedHashSet<ExportResourceEvidence> usedInputs = new LinkedHashSet<>(appearanceInputs);
        fittings.forEach(fitting -> usedInputs.addAll(fitting.assets()));
        // Chooses the license line in mods.toml and whether the two notice files are written.
        boolean usesExternalBytes = usedInputs.stream().anyMatch(ExportResourceEvidence::externalEmbedding);
        add(files, "META-INF/mods.toml", modDescriptor(metadata, dependencies, usesExternalBytes));
        if (metadata.logo().length > 0) files.put("blade-studio-logo.png", metadata.logo().clone());
        add(files, "pack.mcmeta", "{\"pack\":{\"pack_format\":15,\"description\":\"Blade Tetra sealed blade\"}}");
        // The required set passed here includes minecraft, forge and every declared dependency id.
        add(files, "data/" + metadata.modId() + "/slashblade/named_blades/sealed_blade.json",
                JSON.toJson(export.encode(bladeId, required, bakedTextures.keySet(), battleProfile)));
        JsonObject englishLanguage = new JsonObject();
        String nameKey = "item." + bladeId.m_135827_() + "." + bladeId.m_135815_();
        englishLanguage.addProperty(nameKey, metadata.bladeName());
        if (!metadata.lore().isBlank()) englishLanguage.addProperty(nameKey + ".lore", metadata.lore());
        add(files, "assets/" + metadata.modId() + "/lang/en_us.json", JSON.toJson(englishLanguage));
        // zh_cn reuses the same object: the Chinese name or lore replaces the English value only
        // when it is not blank, so blank fields fall back to the English text.
        if (!metadata.chineseBladeName().isBlank()) englishLanguage.addProperty(nameKey, metadata.chineseBladeName());
        if (!metadata.chineseLore().isBlank()) englishLanguage.addProperty(nameKey + ".lore", metadata.chineseLore());
        add(files, "assets/" + metadata.modId() + "/lang/zh_cn.json", JSON.toJson(englishLanguage));
        if (usesExternalBytes) {
            add(files, "RESOURCE-USAGE-NOTICE.txt", NOTICE);
            StringBuilder notices = new StringBuilder("Recorded third-party inputs and references\n\n");
            // Lists inputs that are external embeddings or only referenced; inputs that are
            // embedded but not external are left out.
            usedInputs.stream().filter(asset -> asset.externalEmbedding() || !asset.embedded())
                    .forEach(asset -> appendEvidence(notices, asset));
            add(files, "THIRD-PARTY-NOTICES.txt", notices.toString());
        }
        // Bundled license files are added only when textures were baked, and the SlashBlade notice
        // only when some input has exactly that permission text.
        if (!bakedTextures.isEmpty()) {
            addBundledNotice(files, "BLADE-TETRA-ASSET-LICENSE.txt", "project-license.txt");
            if (usedInputs.stream().anyMatch(asset -> "Documented SlashBlade MIT".equals(asset.permission()))) {
                addBundledNotice(files, "SLASHBLADE-ASSET-NOTICES.md", "project-asset-notices.md");
            }
        }
        for (Map.Entry<ResourceLocation, byte[]> texture : bakedTextures.entrySet()) {
            ResourceLocation id = texture.getKey();
            // Paths must sit under model/ and end in .obj or .png with lowercase segments. For
            // example, model/blade/body.obj passes, while model/Blade.png and textures/body.png
            // fail.
            if (!id.m_135827_().equals(metadata.modId())
                    || !id.m_135815_().matches("model/(?:[a-z0-9_-]+/)*[a-z0-9_-]+\\.(?:obj|png)")) {
                throw new IllegalArgumentException("Invalid generated appearance resource: " + id);
            }
            String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
            // A texture whose path collides with an entry already in the map fails instead of
            // overwriting it.
            if (files.putIfAbsent(path, texture.getValue().clone()) != null) {
                throw new IllegalArgumentException("Duplicate archive entry: " + path);
            }
        }
        // Runs before hashing so the runtime jar and the profile files are covered by the
        // certificate.
        addBattleRuntime(files, bladeId, export.combo(), battleProfile);
        // A random id per export keeps each output file name distinct.
        UUID exportId = UUID.randomUUID();
        Map<String, String> hashes = new TreeMap<>();
        // The hashes cover every entry except blade-export.json itself, which is added afterwards.
        files.forEach((path, bytes) -> hashes.put(path, hash(bytes)));
        add(files, "blade-export.json", JSON.toJson(new Certificate(1, exportId, targetVersion, bladeId,
                battleProfile.capabilities(export.combo()),
                dependencies, fittings, appearanceInputs, hashes)));
        return writeArchive(server, metadata, exportId, files);
    }

    /**
     * Copies the bundled runtime jar into the nested-jar folder and writes metadata.json
     * describing it. It then writes the battle profile, extended with the combo root and its
     * capabilities, to both the data and the assets trees under the blade's namespace.
     */
    private static void addBattleRuntime(Map<String, byte[]> files, ResourceLocation bladeId, ResourceLocation comboRoot,
                                         ExportBattleProfile battleProfile) throws IOException {
        String runtimeEntry = "META-INF/jarjar/bt-export-runtime-1.8.3.jar";
        try (InputStream source = BladeExportArchive.class.getResourceAsStream(
                "/META-INF/blade-export/bt-export-runtime-1.8.3.jar")) {
            if (source == null) throw new IOException("Sealed blade runtime is missing from this build");
            // Reading one byte past the cap detects an oversized runtime without reading an
            // unbounded stream.
            byte[] bytes = source.readNBytes(MAX_ENTRY_BYTES + 1);
            if (bytes.length > MAX_ENTRY_BYTES) {
                throw new IOException("Sealed blade runtime exceeds package size limit");
            }
            files.put(runtimeEntry, bytes);
        }
        JsonObject coordinate = new JsonObject();
        coordinate.addProperty("group", "dev.zalmenex");
        coordinate.addProperty("artifact", "bt-export-runtime");
        JsonObject range = new JsonObject();
        // Matches the bt_export_runtime range that modDescriptor writes into mods.toml.
        range.addProperty("range", "[1.8.3,2)");
        range.addProperty("artifactVersion", "1.8.3");
        JsonObject descriptor = new JsonObject();
        descriptor.add("identifier", coordinate);
        descriptor.add("version", range);
        descriptor.addProperty("path", runtimeEntry);
        descriptor.addProperty("isObfuscated", true);
        JsonArray entries = new JsonArray();
        entries.add(descriptor);
        JsonObject nested = new JsonObject();
        nested.add("jars", entries);
        add(files, "META-INF/jarjar/metadata.json", JSON.toJson(nested));
        String battlePath = "/" + bladeId.m_135827_() + "/blade_export/" + bladeId.m_135815_() + ".json";
        JsonObject profile = JSON.toJsonTree(battleProfile).getAsJsonObject();
        profile.addProperty("comboRoot", comboRoot.toString());
        JsonArray capabilities = new JsonArray();
        battleProfile.capabilities(comboRoot).forEach(capabilities::add);
        profile.add("capabilities", capabilities);
        add(files, "data" + battlePath, JSON.toJson(profile));
        add(files, "assets" + battlePath, JSON.toJson(profile));
    }

    /**
     * Stores UTF-8 bytes and replaces any entry already at that path.
     */
    private static void add(Map<String, byte[]> files, String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serialized as blade-export.json; schema is always 1 here.
     */
    private record Certificate(int schema, UUID exportId, String exporterVersion, ResourceLocation blade,
                               List<String> capabilities,
                               List<Dependency> dependencies, List<Fitting> namedFittings,
                               List<ExportResourceEvidence> appearanceInputs,
                               Map<String, String> sha256) {
    }

    /**
     * One line per input, with fields separated by pipes.
     */
    private static void appendEvidence(StringBuilder notices, ExportResourceEvidence evidence) {
        notices.append("  ").append(evidence.id()).append(" | ").append(evidence.packId()).append(" | ")
                .append(evidence.ownerModId()).append(' ').append(evidence.ownerModVersion()).append(" | ")
                .append(evidence.embedded() ? "included or baked" : "referenced").append(" | ")
                .append(evidence.permission()).append('\n');
    }

    private static void addBundledNotice(Map<String, byte[]> files, String entryPath, String resourceName) throws IOException {
        try (InputStream source = BladeExportArchive.class
                .getResourceAsStream("/META-INF/blade-export/" + resourceName)) {
            // A missing bundled notice aborts the export.
            if (source == null) throw new IOException("Missing bundled resource notice: " + resourceName);
            files.put(entryPath, source.readAllBytes());
        }
    }

    /**
     * The forge, minecraft and runtime dependencies are always written first, then the declared
     * ones sorted by mod id, so the output does not depend on the order of the input list.
     */
    private static String modDescriptor(Metadata metadata, List<Dependency> dependencies, boolean usesExternal) {
        StringBuilder text = new StringBuilder()
                .append("modLoader=\"lowcodefml\"\n")
                .append("loaderVersion=\"[47,48)\"\n")
                .append("license=")
                .append(toml(usesExternal ? "MIT components; other material under original terms"
                        : "MIT (bundled Blade Tetra components)"))
                .append("\n[[mods]]\n")
                .append("modId=").append(toml(metadata.modId())).append('\n')
                .append("version=").append(toml(metadata.version())).append('\n')
                .append("displayName=").append(toml(metadata.title())).append('\n')
                .append("authors=").append(toml(metadata.author())).append('\n')
                .append("description=").append(toml(metadata.description().strip())).append('\n');
        if (metadata.logo().length > 0) {
            text.append("logoFile=\"blade-studio-logo.png\"\n");
        }
        text.append(dependency(metadata.modId(), "forge", "[47,48)"))
                .append(dependency(metadata.modId(), "minecraft", "[1.20.1]"))
                .append(dependency(metadata.modId(), "bt_export_runtime", "[1.8.3,2)"));
        dependencies.stream().sorted(Comparator.comparing(Dependency::modId)).forEach(dependency ->
                text.append(dependency(metadata.modId(), dependency.modId(), dependency.versionRange())));
        return text.toString();
    }

    private static String dependency(String owner, String required, String range) {
        return "[[dependencies." + owner + "]]\n"
                + "modId=" + toml(required) + '\n'
                + "mandatory=true\n"
                + "versionRange=" + toml(range) + '\n'
                + "ordering=\"NONE\"\n"
                + "side=\"BOTH\"\n";
    }

    /**
     * Wraps the value in quotes and escapes backslash, quote, newline, return and tab, so a"b
     * becomes "a\"b"; any other control character fails the export.
     */
    private static String toml(String value) {
        StringBuilder text = new StringBuilder("\"");
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            switch (character) {
                case '\\' -> text.append("\\\\");
                case '"' -> text.append("\\\"");
                case '\n' -> text.append("\\n");
                case '\r' -> text.append("\\r");
                case '\t' -> text.append("\\t");
                default -> {
                    if (character < 0x20 || character == 0x7f) {
                        throw new IllegalArgumentException("Control character in export metadata");
                    }
                    text.append(character);
                }
            }
        }
        return text.append('"').toString();
    }

    /**
     * Per-entry cap of 8 MiB; the whole archive is capped at 48 MiB of uncompressed entry bytes.
     */
    static final int MAX_ENTRY_BYTES = 8 * 1024 * 1024;
    private static final long MAX_ARCHIVE_BYTES = 48L * 1024 * 1024;

    private static Path writeArchive(Path server, Metadata metadata, UUID exportId,
                                     Map<String, byte[]> files) throws IOException {
        // The running total is checked after each entry, so the loop fails as soon as either limit
        // is passed.
        long total = 0;
        for (byte[] bytes : files.values()) {
            total += bytes.length;
            if (bytes.length > MAX_ENTRY_BYTES || total > MAX_ARCHIVE_BYTES) {
                throw new IOException("Generated files exceed the export size limit");
            }
        }
        Path folder = server.resolve("blade-exports");
        Files.createDirectories(folder);
        // The real path of blade-exports must sit directly under the real game directory, so a
        // symlinked folder that resolves elsewhere is rejected.
        if (!folder.toRealPath().getParent().equals(server.toRealPath())) {
            throw new IOException("Export directory points outside the game directory");
        }
        Path output = folder.resolve(metadata.modId() + "-" + metadata.version() + "-" + exportId + ".jar");
        // The temporary file is created in the target folder, so the final move stays within one
        // directory.
        Path temporary = Files.createTempFile(folder, ".blade-export-", ".tmp");
        try {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(temporary))) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    ZipEntry entry = new ZipEntry(file.getKey());
                    entry.setTimeLocal(ZIP_EPOCH); // fixed timestamp so entry metadata does not vary between exports
                    zip.putNextEntry(entry);
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            }
            // Verification runs before the move, so a file with the final name is only produced
            // after it has been checked.
            verifyArchive(temporary, files);
            try {
                return Files.move(temporary, output, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                return Files.move(temporary, output);
            }
        } finally {
            // After a successful move the temporary path no longer exists, so this only removes
            // leftovers from a failed write or check.
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * Reopens the written zip and requires the same entry count, and for each expected path a
     * non-directory entry with the same size and the same SHA-256 hash.
     */
    private static void verifyArchive(Path archive, Map<String, byte[]> expected) throws IOException {
        try (ZipFile zip = new ZipFile(archive.toFile())) {
            if (zip.size() != expected.size()) throw new IOException("Export archive entry count mismatch");
            for (Map.Entry<String, byte[]> item : expected.entrySet()) {
                ZipEntry entry = zip.getEntry(item.getKey());
                if (entry == null || entry.isDirectory() || entry.getSize() != item.getValue().length) {
                    throw new IOException("Export archive is missing or truncates " + item.getKey());
                }
                try (InputStream input = zip.getInputStream(entry)) {
                    // Bounded read: an entry larger than the cap fails instead of being read in
                    // full.
                    byte[] actual = input.readNBytes(MAX_ENTRY_BYTES + 1);
                    if (actual.length > MAX_ENTRY_BYTES || !hash(actual).equals(hash(item.getValue()))) {
                        throw new IOException("Export archive verification failed: " + item.getKey());
                    }
                }
            }
        }
    }

    /**
     * Returns lowercase hex of the SHA-256 digest; the same form is used for the certificate and
     * for verification.
     */
    static String hash(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private BladeExportArchive() {}
}
