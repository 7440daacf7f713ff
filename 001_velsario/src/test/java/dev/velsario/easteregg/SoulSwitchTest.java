/*
 * Checks the soul switch end to end. The client's key press reaches the server, which either
 * changes the blade's selected legacy or refuses, and the reply shows up as HUD text. Separately,
 * the activity feed decides whether the soul icons are drawn. Both tests share one booted game and
 * read the HUD after one tick.
 */
package dev.velsario.easteregg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import dev.velsario.SoulKit;
import dev.velsario.TestGame;
import dev.velsario.easteregg.SoulLegacyState.Legacy;

import launcher.Game;
import launcher.Launcher;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The soul-switch key, the server's switch and its reply, and the soul-activity feed, as the HUD shows them. */
class SoulSwitchTest {
    static Game game;
    static Launcher launcher;

    @BeforeAll
    static void boot() throws IOException {
        game = TestGame.boot(null);
        launcher = SoulKit.quiet(game);
    }

    /** Presses the switch key, lets a tick pass and returns what the HUD wrote. */
    static String press() {
        // The key is pressed on the client, and the tick lets the server's reply reach the HUD
        // before its texts are read.
        launcher.run("press key.blade_tetra.switch_soul");
        launcher.run("tick");
        return game.hud().texts().toString();
    }

    @Test
    void theKeySwitchesSoulsWithACooldownAndNotWhileASoulIsBusy() {
        ItemStack blade = SoulKit.hold(game, SoulKit.blade("katana_blade", true, Legacy.KYOUKA, Legacy.AKATSUKI));
        launcher.run("tick");
        // The first legacy given to the blade is the one selected from the start.
        assertEquals(Legacy.KYOUKA, SoulSkillState.selected(blade));
        assertTrue(press().contains("Soul: Akatsuki"));
        assertEquals(Legacy.AKATSUKI, SoulSkillState.selected(blade));
        launcher.run("tick 5");
        // Five ticks after a switch, the cooldown still refuses.
        assertTrue(press().contains("The soul is still settling."));
        launcher.run("tick 20");
        // Akatsuki finishing its thread leaves it bound to its art, which refuses the switch and
        // keeps Akatsuki selected.
        game.server(() -> { AkatsukiExecution.threadFinished(game.player()); return null; });
        assertTrue(press().contains("The soul is bound to its art."));
        assertEquals(Legacy.AKATSUKI, SoulSkillState.selected(blade));
        // After 60 more ticks nothing holds the soul any longer, so the switch goes back to
        // Kyouka.
        launcher.run("tick 60");
        assertTrue(press().contains("Soul: Kyouka"));
        assertEquals(Legacy.KYOUKA, SoulSkillState.selected(blade));
    }

    @Test
    void aDormantSoulRefusesTheSwitchAndTheActivityFeedBringsTheSoulsBackOnTheHud() {
        ItemStack blade = SoulKit.hold(game, SoulKit.blade("katana_blade", true, Legacy.KYOUKA, Legacy.SENBONZAKURA));
        // Removing the unlock tag leaves Senbonzakura on the blade but dormant.
        game.server(() -> { blade.m_41783_().m_128473_("blade_tetra_senbonzakura_unlocked"); return null; });
        launcher.run("tick 30");
        assertTrue(press().contains("That soul is dormant."));
        assertEquals(Legacy.KYOUKA, SoulSkillState.selected(blade));
        // After 120 ticks with no soul activity the icons must be hidden.
        launcher.run("tick 120");
        String kyouka = "blit blade_tetra:textures/gui/soul_switch/kyouka.png";
        assertFalse(game.hud().drawn().contains(kyouka), "the icons hide when nothing happens");
        // A single triggered activity for Kyouka brings its icon back on the next tick.
        game.server(() -> { SoulActivityService.triggered(game.player(), blade, Legacy.KYOUKA); return null; });
        launcher.run("tick");
        assertTrue(game.hud().drawn().contains(kyouka), game.hud().drawn().toString());
    }
}
