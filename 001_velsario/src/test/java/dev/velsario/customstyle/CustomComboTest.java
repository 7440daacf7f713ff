/*
 * Puts modular blades built from NBT into the player's hand and sends clicks through
 * CustomComboRouter.progress, checking which move each click yields and when. The router is handed
 * the blade state's own progressCombo as the native path, which it uses when the style is not
 * valid. hold returns the blade state, click runs on the server and returns the chosen combo's
 * string, and slashes counts the slash effect entities in the player's level. The second test
 * checks how the blade module changes melee reach and a short blade's timing.
 */
package dev.velsario.customstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.velsario.TestGame;
import dev.velsario.registry.ModItems;

import launcher.Game;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A custom-style blade's clicks, as the blade state's progressCombo sends them through the router. */
class CustomComboTest {
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null);
    }

    /** Puts a modular blade with this blade module and style into the player's hand. */
    static ISlashBladeState hold(String module, String style) {
        return game.server(() -> {
            ItemStack blade = new ItemStack(ModItems.MODULAR_SLASHBLADE.get());
            // The style text is pasted straight after the blade module entry, so it must begin
            // with a comma or be empty.
            blade.m_41784_().m_128391_(TagParser.m_129359_("{\"slashblade/blade\":\"" + module + "\"" + style + "}"));
            game.player().m_150109_().m_6836_(game.player().m_150109_().f_35977_, blade);
            return blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
        });
    }

    static String click(ISlashBladeState state, boolean virtual) {
        // The boolean is passed to both paths. A virtual click returns the next move without
        // moving the state's combo sequence, as the check after the virtual click shows.
        return game.server(() -> CustomComboRouter.progress(state, game.player(), virtual,
                () -> state.progressCombo(game.player(), virtual)).m_135815_());
    }

    static long slashes() {
        return game.server(() -> game.player().m_9236_().entities().stream().filter(e -> e instanceof EntitySlashEffect).count());
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) game.tick();
    }

    @Test
    void aCustomBladePlaysItsStyleInOrderWithEachActionsTiming() {
        String style = ",blade_tetra_custom_style:{name:\"Gale\",actions:[\"slashblade:combo_b1\",\"slashblade:upperslash\"]}";
        ISlashBladeState state = hold("slashblade/custom_blade", style);
        long slashes = slashes();
        assertEquals("combo_b1", click(state, false));
        // The move's click action runs once, as a native click's does: one slash.
        assertEquals(slashes + 1, slashes());
        // combo_b1 plays 4 ticks on a standard blade: a click before that keeps it.
        tick(3);
        // After 3 of combo_b1's 4 ticks, a click still gets combo_b1. After the 4th tick, the next
        // click advances to upperslash.
        assertEquals("combo_b1", click(state, false));
        tick(1);
        assertEquals("upperslash", click(state, true));
        assertEquals("combo_b1", state.getComboSeq().m_135815_());
        assertEquals("upperslash", click(state, false));
        tick(8);
        // After upperslash has run for 8 ticks, the two-action style wraps back to combo_b1.
        assertEquals("combo_b1", click(state, false));
        // An interrupted style starts over at its first action.
        tick(4);
        CustomComboRouter.interrupt(game.player());
        assertEquals("combo_b1", click(state, false));
        // A long blade plays combo_b1 for 5 ticks.
        ISlashBladeState longBlade = hold("slashblade/custom_long_blade", style);
        assertEquals("combo_b1", click(longBlade, false));
        // On the long blade, 4 ticks are not yet enough; the 5th tick lets the click advance.
        tick(4);
        assertEquals("combo_b1", click(longBlade, false));
        tick(1);
        assertEquals("upperslash", click(longBlade, false));
        // Without a valid style the blade's own combo goes on.
        ISlashBladeState plain = hold("slashblade/custom_blade", ",blade_tetra_custom_style:{name:\"\",actions:[\"slashblade:combo_b1\"]}");
        assertEquals("combo_a1", click(plain, false));
    }

    @Test
    void theBladeLengthMovesTheReach() {
        hold("slashblade/custom_long_blade", "");
        // From a base reach of 3.0, a long blade gives 3.75, a short blade gives 2.5 and a katana
        // leaves it at 3.0.
        assertEquals(3.75D, CustomBladeLength.resolvedMeleeReach(game.player(), 3.0D));
        hold("slashblade/custom_short_blade", "");
        assertEquals(2.5D, CustomBladeLength.resolvedMeleeReach(game.player(), 3.0D));
        hold("slashblade/katana_blade", "");
        assertEquals(3.0D, CustomBladeLength.resolvedMeleeReach(game.player(), 3.0D));
        // A short blade plays combo_b1 for 3 ticks, one fewer than the 4 ticks on a standard
        // blade.
        assertEquals(3, CustomStyleTimingPolicy.timing(new ResourceLocation("slashblade", "combo_b1"), CustomBladeLength.SHORT).effectiveTicks());
    }
}
