/*
 * Plays the style recorder end to end through launcher text commands. Attacks are recorded into a
 * draft, the editor is opened by using the recorder while crouched, and the draft is renamed,
 * reordered, trimmed, restored, cleared and completed into a scroll. rows reads the screen dump
 * and keeps only the buttons labelled with a digit and a dot, which are the action rows. The
 * overload that takes a Game lets other tests reuse it. Each step relies on the screen and
 * selection the previous step left.
 */
package dev.velsario.customstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import dev.velsario.Play;
import dev.velsario.TestGame;

import launcher.Game;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The style recorder and its editor, played through the launcher's verbs. */
class StyleEditorTest {
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null);
        Minecraft.m_91087_().m_91152_(null);
    }

    static String run(String... lines) {
        return Play.run(game, lines);
    }

    /** The action rows the open editor shows. */
    static List<String> rows() {
        return rows(game);
    }

    static List<String> rows(Game game) {
        // A single digit is enough for the row labels because a draft holds at most 6 actions.
        return Arrays.stream(Play.run(game, "screen").split("\n")).filter(line -> line.matches("button: \\d\\. .*"))
                .map(line -> line.substring("button: ".length())).toList();
    }

    @Test
    void theRecorderKeepsRecentMovesAndTheEditorsEditsComeBackFromTheServer() {
        run("give blade_tetra:style_recorder", "give blade_tetra:modular_slashblade", "select 1");
        assertTrue(run("select 0", "use").contains("[action bar] No recent blade moves to record: 0/6 actions"));
        // Three attacks 8 ticks apart record three moves; slot 0 is then selected again so the
        // recorder is in hand.
        run("select 1", "attack", "tick 8", "attack", "tick 8", "attack", "select 0");
        assertTrue(run("use").contains("[action bar] Recorded into the style draft: 3/6 actions"));
        run("crouch on", "use");
        assertEquals(List.of("1. First Cut", "2. Second Cut", "3. Third Cut"), rows());
        // The padded name is stored trimmed as "Wind Cutter". Second Cut is then selected and
        // moved up to first place.
        run("type 0  Wind Cutter ", "click Rename", "click 2. Second Cut", "click Up");
        assertEquals(List.of("1. Second Cut", "2. First Cut", "3. Third Cut"), rows());
        assertEquals("Wind Cutter", game.server(() -> StyleRecordingSession.snapshot(game.player()).name()));
        // First Cut moves down to third, giving Second, Third, First; then Third Cut, now second,
        // is removed. Undo brings back Second, Third, First.
        run("click 2. First Cut", "click Down", "click 2. Third Cut", "click Remove");
        assertEquals(List.of("1. Second Cut", "2. First Cut"), rows());
        run("click Undo");
        assertEquals(List.of("1. Second Cut", "2. Third Cut", "3. First Cut"), rows());
        // Clear asks first: no keeps the draft.
        assertTrue(run("click Clear", "screen").contains("screen: ConfirmScreen"));
        // gui.no keeps the draft, and Complete closes the editor and puts the scroll in slot 2.
        run("click gui.no", "click Complete");
        String screen = run("screen");
        assertTrue(screen.contains("screen: none") && screen.contains("client: [action bar] The style was completed into a scroll."));
        String tooltip = run("select 2", "tooltip");
        assertTrue(tooltip.contains("tooltip: item.tetra.scroll_rolled\ntooltip: Custom style: Wind Cutter\ntooltip: 3 actions\ntooltip: 1. Second Cut\n"
                + "tooltip: 2. Third Cut\ntooltip: 3. First Cut"), tooltip);
        // The completed draft starts over; yes clears what was recorded since.
        run("crouch off", "select 1", "attack", "select 0", "use", "crouch on", "use");
        // The completed draft restarted, so the single new attack is the only row.
        assertEquals(List.of("1. Fourth Cut"), rows());
        run("click Clear", "click gui.yes");
        assertEquals(List.of(), rows());
        // Closes the editor and releases crouch so neither carries into other tests on the shared
        // game.
        run("click x", "crouch off");
    }
}
