/*
 * Checks BladeStudioProject's rules. The constructor rejects values an export could not take,
 * file() keeps names inside the game directory, save refuses to overwrite unless asked, and load
 * validates what it reads all over again.
 */
package dev.velsario.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The rules of the studio's project files. */
class BladeStudioProjectTest {
    /**
     * Only the add-on id, version and blade name vary; the first argument is fixed at 1 and the
     * backplate mode at ORIGINAL.
     */
    static BladeStudioProject project(String addon, String version, String bladeName) {
        return new BladeStudioProject(1, addon, version, "", bladeName, "", "Dev", "", "", "", "",
                CustomBackplateImage.Mode.ORIGINAL, "");
    }

    @Test
    void onlyValuesAnExportTakesAreKeptAndFilesAreNotOverwrittenUnasked() throws IOException {
        // Each row breaks one rule: an id with a capital and a hyphen, a two-part version, and a
        // blank blade name.
        for (String[] bad : new String[][]{{"Bad-Id", "1.0.0", "Edge"}, {"ok", "1.0", "Edge"}, {"ok", "1.0.0", " "}}) {
            assertThrows(IllegalArgumentException.class, () -> project(bad[0], bad[1], bad[2]));
        }
        Path game = Files.createTempDirectory("game");
        // A name that climbs out of the game directory is refused.
        assertThrows(IllegalArgumentException.class, () -> BladeStudioProject.file(game, "../x"));
        Path file = BladeStudioProject.file(game, "edge");
        project("edge", "1.0.0", "Edge").save(file, false);
        // With overwrite off, a second save to an existing file throws.
        assertThrows(IOException.class, () -> project("edge", "2.0.0", "Edge").save(file, false));
        project("edge", "2.0.0", "Edge").save(file, true);
        // The loaded project must equal the one saved, so every field has to survive the round
        // trip.
        assertEquals(project("edge", "2.0.0", "Edge"), BladeStudioProject.load(file));
        // Editing the file to an invalid version makes load throw the same exception as the
        // constructor.
        Files.writeString(file, Files.readString(file).replace("2.0.0", "two"));
        assertThrows(IllegalArgumentException.class, () -> BladeStudioProject.load(file));
    }
}
