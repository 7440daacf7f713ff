/*
 * Sends text lines to a fresh Launcher on the given game and collects everything it printed, so a
 * test can assert on the output of a whole sequence.
 */
package dev.velsario;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import launcher.Game;
import launcher.Launcher;

/** Lines played through the launcher's verbs, as a player types them. */
public final class Play {
    private Play() {}

    /** Runs the lines in order and gives what the launcher printed. */
    public static String run(Game game, String... lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UTF-8 is used on both the printing side and the decoding side, so the printed bytes turn
        // back into the same text.
        Launcher launcher = new Launcher(game, new PrintStream(out, true, StandardCharsets.UTF_8));
        for (String line : lines) launcher.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }
}
