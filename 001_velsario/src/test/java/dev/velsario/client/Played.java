package dev.velsario.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;

import dev.velsario.TestGame;

import launcher.Game;
import launcher.Launcher;

/** A game booted for one test class, and the launcher that plays it; run gives what a line printed. */
final class Played {
    final Game game;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Launcher launcher;

    Played(Path... addons) throws IOException {
        game = TestGame.boot(null, addons);
        launcher = new Launcher(game, new PrintStream(out, true));
    }

    String run(String line) {
        out.reset();
        launcher.run(line);
        return out.toString();
    }
}
