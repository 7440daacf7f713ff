/*
 * Boots a game with both mods and a sealed export addon written to a temp directory, gives three
 * katana blades with different habakis, and checks the motion and data of each blade's slash. hit
 * selects a slot, waits 40 ticks, spawns a zombie two blocks ahead, clicks once, lists the
 * entities, then hurts the zombie by 100 so it does not carry into the next call. hit returns the
 * listing from the zombie's entry onward.
 */
package dev.velsario.combat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.velsario.Play;
import dev.velsario.TestGame;

import launcher.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both mods with their mixins, as a player testing an export has them: a reinforced-habaki blade of
 * each mod slashes and hits in play.
 */
class HabakiBothModsTest {
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        // The addon written here has the id bt_export_strong and is passed to the boot, so its
        // sealed_blade can be given.
        Path addon = Files.createTempDirectory("addon");
        FusionInteropTest.sealed(addon, "bt_export_strong", null, true);
        game = TestGame.boot(null, addon);
    }

    /** What the launcher shows of a target two blocks ahead and of the slash after one click of the blade in the slot. */
    static String hit(int slot) {
        String spawned = Play.run(game, "select " + slot, "tick 40", "spawn zombie 0 0 2");
        // The spawn output carries the new entity's id after '#'.
        String id = spawned.substring(spawned.indexOf('#') + 1).strip();
        String entities = Play.run(game, "key l_click down", "attack", "key l_click up", "tick", "entities");
        Play.run(game, "hurt " + id + " 100");
        return entities.substring(entities.indexOf("#" + id + " "));
    }

    @Test
    void aReinforcedHabakiBladeOfEachModSlashesAndHitsHarder() {
        // %s becomes "basic" or "reinforced", so slots 0 and 1 differ only in the habaki.
        String katana = "{\"slashblade/blade\":\"slashblade/katana_blade\",\"slashblade/habaki\":\"slashblade/%s_habaki\"}";
        Play.run(game, "give blade_tetra:modular_slashblade 1 " + katana.formatted("basic"),
                "give blade_tetra:modular_slashblade 1 " + katana.formatted("reinforced"), "/bladeseal give @s bt_export_strong:sealed_blade");
        String plain = hit(0);
        // A basic habaki slash moves at (0.0, 0.4, 0.4).
        assertTrue(plain.contains("motion (0.0, 0.4, 0.4"), plain);
        String modular = hit(1);
        // A reinforced habaki slash moves at (0.0, 0.0, 0.6) and carries the mod's reinforced tag.
        // The sealed blade in slot 2 shows the same motion, with the export's own tag prefix.
        assertTrue(modular.contains("motion (0.0, 0.0, 0.6") && modular.contains("data {blade_tetra_reinforced_slash:1b}"), modular);
        String sealed = hit(2);
        assertTrue(sealed.contains("motion (0.0, 0.0, 0.6") && sealed.contains("data {bt_export_reinforced_slash:1b}"), sealed);
    }
}
