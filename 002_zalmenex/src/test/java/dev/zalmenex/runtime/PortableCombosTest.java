/*
 * Boots a sealed blade whose profile lists two moves, combo_b1 then combo_a1. Clicks and ticks are
 * driven through a Launcher to check how the combo state walks through them. firstMove() fetches
 * and holds a fresh blade and makes the first click, so each test starts at sequence_0.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import com.google.gson.JsonArray;

import launcher.Game;
import launcher.Launcher;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortableCombosTest {
    static Game game;
    static Launcher launcher;

    @BeforeAll
    static void boot() {
        Path addon = Addons.folder();
        Addons.blade(addon, "bt_export_chain", Addons.profile("bt_export_runtime:custom_root", new JsonArray(),
                Addons.moves("slashblade:combo_b1", "slashblade:combo_a1"), null, null));
        game = Addons.boot(addon);
        launcher = new Launcher(game, System.out);
    }

    /** The chain's blade held, and its first click: the first profile move. */
    static ItemStack firstMove() {
        ItemStack stack = Addons.stack(game, "bt_export_chain");
        Addons.hold(game, stack);
        launcher.run("key l_click down");
        launcher.run("attack");
        // Generated combo ids join the move's index with the action's path, so index 0 with
        // slashblade:combo_b1 becomes sequence_0_combo_b1.
        assertEquals("bt_export_runtime:sequence_0_combo_b1", Addons.combo(stack));
        return stack;
    }

    @Test
    void clicksChainTheProfileMovesInOrderAfterTheirMinimumTicks() {
        ItemStack stack = firstMove();
        // Before the move's minimum ticks the chain holds.
        launcher.run("attack");
        assertEquals("bt_export_runtime:sequence_0_combo_b1", Addons.combo(stack));
        // Three ticks pass the 2-tick minimum that every move gets from Addons.moves.
        launcher.run("tick 3");
        launcher.run("attack");
        assertEquals("bt_export_runtime:sequence_1_combo_a1", Addons.combo(stack));
        launcher.run("tick 3");
        launcher.run("attack");
        // After the last move, the chain wraps back to index 0.
        assertEquals("bt_export_runtime:sequence_0_combo_b1", Addons.combo(stack));
    }

    @Test
    void aProfileMoveLeftAloneTimesOutToNone() {
        ItemStack stack = firstMove();
        launcher.run("tick 20");
        assertEquals("slashblade:none", Addons.combo(stack));
    }
}
