/*
 * Boots a game in a new temporary folder, writing blade_tetra's common config there first when one
 * is given. The launcher.gameDir system property is set to that folder before Game.boot runs.
 */
package dev.velsario;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Game;

/** A game booted for one test class, in a fresh game folder. */
public final class TestGame {
    private TestGame() {}

    /** Boots with blade_tetra's common config file holding the given TOML (none when null) and the add-ons. */
    public static Game boot(String commonConfig, Path... addons) throws IOException {
        Path gameDir = Files.createTempDirectory("game");
        if (commonConfig != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/blade_tetra-common.toml"), commonConfig);
        }
        // The property is JVM-wide, so it must be set before booting, and each boot overwrites the
        // previous value.
        System.setProperty("launcher.gameDir", gameDir.toString());
        return Game.boot(List.of(addons));
    }
}
