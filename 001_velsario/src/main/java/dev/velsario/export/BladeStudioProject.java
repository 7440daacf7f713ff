/*
 * A record holding the studio form's fields, whose compact constructor is the only validator. Gson
 * builds records through that constructor, so a loaded file gets the same checks as a project
 * built in code. Paths come from draftFile or file, load reads a size-capped file without
 * following links, and save writes a temporary file then moves it. Drafts are keyed by the
 * workbench's project UUID, and named projects by add-on id.
 */
package dev.velsario.export;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * What the studio's form holds, saved as JSON: a draft per workbench project under
 * blade-studio/drafts/, and named projects under blade-studio/projects/ by add-on id. The
 * constructor takes only values an export could use, so a loaded file never fills the form with
 * what the form itself would refuse.
 */
record BladeStudioProject(int schema, String addon, String version, String title, String bladeName,
                          String chineseName, String author, String description, String lore,
                          String chineseLore, String logoPath, CustomBackplateImage.Mode backplateMode,
                          String backplatePath) {
    /**
     * Pretty printing only changes layout; load accepts compact or indented JSON alike.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    /** A project file is small text; anything larger is not one. */
    private static final int MAX_FILE = 64 * 1024;

    /**
     * The add-on id is what follows "bt_export_" in the mod id, so it takes 1 to 50 of [a-z0-9_];
     * the version is x.y.z. A blank title is allowed (the export falls back to the blade name), a
     * blank blade name is not. The limits are those of the export's metadata.
     */
    BladeStudioProject {
        // Any null or out-of-range field throws the same message, so callers can't tell which
        // field failed. schema must be exactly 1, and the version must be three dot-separated
        // numbers such as 1.0.12, at most 30 characters.
        if (schema != 1 || addon == null || !addon.matches("[a-z0-9_]{1,50}")
                || version == null || !version.matches("[0-9]+\\.[0-9]+\\.[0-9]+") || version.length() > 30
                || title == null || title.length() > 100
                || bladeName == null || bladeName.isBlank() || bladeName.length() > 100
                || chineseName == null || chineseName.length() > 100
                || author == null || author.length() > 64
                || description == null || description.length() > 800
                || lore == null || lore.length() > 800
                || chineseLore == null || chineseLore.length() > 800
                || logoPath == null || logoPath.length() > 1024
                || backplateMode == null
                || backplatePath == null || backplatePath.length() > 1024) {
            throw new IllegalArgumentException("Incomplete or invalid Blade Studio project");
        }
    }

    static Path draftFile(Path gameDir, UUID project) {
        // The UUID's fixed text form keeps this name inside drafts/ with no further check.
        return gameDir.resolve("blade-studio").resolve("drafts").resolve(project + ".json");
    }

    /**
     * Throws IllegalArgumentException for an id that can't name a project, and IOException when
     * the projects folder leads out of the game directory (through a link).
     */
    static Path file(Path gameDir, String addon) throws IOException {
        // The id pattern excludes separators and dots, so the name can't leave projects/.
        if (!addon.matches("[a-z0-9_]{1,50}")) throw new IllegalArgumentException("Invalid add-on id: " + addon);
        Path folder = gameDir.resolve("blade-studio").resolve("projects");
        // Real paths are compared so a linked folder is caught. When the folder doesn't exist yet,
        // the check is skipped, and save later creates it.
        if (Files.exists(folder) && !folder.toRealPath().startsWith(gameDir.toRealPath())) {
            throw new IOException("Project folder points outside the game directory");
        }
        return folder.resolve(addon + ".json");
    }

    static BladeStudioProject loadDraft(Path file) throws IOException {
        // Drafts pass through the same size, link and field checks as named projects.
        return load(file);
    }

    /**
     * A link is not followed. Unreadable or oversized files throw IOException; malformed or
     * invalid contents throw IllegalArgumentException.
     */
    static BladeStudioProject load(Path file) throws IOException {
        // With NOFOLLOW_LINKS, a symbolic link does not count as a regular file, so it is refused.
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) throw new IOException("No Blade Studio project at " + file);
        byte[] bytes;
        try (InputStream input = Files.newInputStream(file, LinkOption.NOFOLLOW_LINKS)) {
            // Reading one byte past the cap tells a file of exactly 64 KiB (accepted) from a
            // larger one (refused) without reading the whole file.
            bytes = input.readNBytes(MAX_FILE + 1);
        }
        if (bytes.length > MAX_FILE) throw new IOException("Blade Studio project is too large: " + file);
        BladeStudioProject project;
        try {
            project = JSON.fromJson(new String(bytes, StandardCharsets.UTF_8), BladeStudioProject.class);
        } catch (RuntimeException malformed) {
            // Gson reports bad JSON, and wraps the constructor's refusal, as runtime exceptions.
            throw new IllegalArgumentException("Malformed Blade Studio project", malformed);
        }
        // Gson returns null rather than throwing for empty or whitespace-only text.
        if (project == null) throw new IllegalArgumentException("Empty Blade Studio project");
        return project;
    }

    /**
     * Written to a temporary file beside the target and moved into place, so a failed write never
     * leaves half a project. Without replace an existing file is an error.
     */
    void save(Path file, boolean replace) throws IOException {
        Files.createDirectories(file.getParent());
        // Checked before the temporary file is made. A file appearing after the check still fails,
        // because a move without REPLACE_EXISTING refuses an existing target.
        if (!replace && Files.exists(file, LinkOption.NOFOLLOW_LINKS)) throw new IOException("Project already exists: " + file);
        Path temporary = Files.createTempFile(file.getParent(), ".blade-studio-", ".tmp");
        try {
            Files.writeString(temporary, JSON.toJson(this));
            if (replace) Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            else Files.move(temporary, file);
        } finally {
            // After a successful move the temporary path no longer exists, so this only cleans up
            // when the write or the move failed.
            Files.deleteIfExists(temporary);
        }
    }
}
