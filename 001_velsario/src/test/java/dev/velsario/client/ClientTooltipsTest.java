/*
 * Drives the booted test game through text commands to read the tooltip lines of given items. It
 * covers a named blade's imprint hints with and without modifier keys, a named backplate's source
 * line and its baked texture, and the fusion line of a paired saya and tsuba. It also covers the
 * soul fragment's lore, its Shift guide and its drawn, scrollable view. One game is shared by
 * every test, so each helper call empties the first slot before giving. Without that, an earlier
 * stack could be read in place of the new one.
 */
package dev.velsario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import dev.velsario.Play;
import dev.velsario.TestGame;

import launcher.Game;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client's tooltips: imprint hints, the named backplate's source, the fusion's name and the soul fragment's guide. */
class ClientTooltipsTest {
    /**
     * Set once in boot and shared by every test.
     */
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null);
    }

    /** The tooltip lines of a stack given into the emptied first slot, which is held. */
    static List<String> tooltip(String give, String modifiers) {
        // Emptying slot 0 on the server before the give means the new stack lands in the held slot
        // that the tooltip command reads.
        game.server(() -> { game.player().m_150109_().m_6836_(0, ItemStack.f_41583_); return null; });
        Play.run(game, "give " + give);
        // The command prefixes each line with "tooltip: ", which is cut off here. The strip drops
        // the trailing space left when no modifiers are given.
        return Play.run(game, ("tooltip " + modifiers).strip()).lines().map(line -> line.substring("tooltip: ".length())).toList();
    }

    @Test
    void aNamedBladeHintsAtItsImprint() {
        // The translation key ties this stack to the fox_black named blade, whose name and slash
        // art head the tooltip.
        String fox = "slashblade:slashblade 1 {bladeState:{translationKey:\"item.blade_tetra.fox_black\"}}";
        assertEquals(List.of("Black Fox", "SA: slash_art.slashblade.judgement_cut", "Its imprint can be drawn into a named ingot."),
                tooltip(fox, ""));
        // With Alt and advanced tooltips, the imprint's id is added as a fourth line.
        assertEquals(List.of("Black Fox", "SA: slash_art.slashblade.judgement_cut", "Its imprint can be drawn into a named ingot.",
                "Imprint: blade_tetra:fox_black"), tooltip(fox, "alt advanced"));
        // Too worn to give up a tenth of its durability; with Alt, parts the model can't show are named.
        List<String> worn = tooltip("slashblade:slashblade 1 {Damage:1000,bladeState:{translationKey:\"item.blade_tetra.fox_white\","
                + "maxDamage:1}}", "alt");
        // Damage 1000 against a maximum of 1, so the mend notice takes the place of the imprint
        // hint as the third line, and Alt adds no line.
        assertEquals("Mend it before its imprint can be drawn.", worn.get(2));
        assertEquals(3, worn.size());
    }

    @Test
    void aNamedBackplateNamesItsSourceAndBakesItsArtOnFirstShow() {
        // A katana fitted with the named backplate. Each call closes the tag with its own source
        // entry.
        String katana = "blade_tetra:modular_slashblade 1 {\"slashblade/blade\":\"slashblade/katana_blade\","
                + "\"slashblade/katana_blade_material\":\"katana_blade/iron\",\"slashblade/backplate\":\"slashblade/named_backplate\",";
        assertEquals("Backplate of Wooden Puppet", tooltip(katana + "blade_tetra_backplate_source:\"blade_tetra:wooden_puppet\"}", "").get(2));
        // Showing the tooltip once has already baked the backplate texture under a key built from
        // the source id, so the texture manager holds it.
        assertNotNull(Minecraft.m_91087_().m_91097_().get(new ResourceLocation("blade_tetra",
                "dynamic/durability/named-backplate_blade_tetra_wooden_puppet_0")));
        // A source id with no named blade behind it gives the missing-art line in the same place.
        assertEquals("Its backplate art is missing.", tooltip(katana + "blade_tetra_backplate_source:\"blade_tetra:nowhere\"}", "").get(2));
    }

    @Test
    void anAttunedPairNamesItsFusionOnTheArtLine() {
        // The saya and the tsuba are made of named ingots from two different blades. The fused
        // pair tag links them in the order fox_black then wooden_puppet, and the art line joins
        // both arts with a plus.
        List<String> lines = tooltip("blade_tetra:modular_slashblade 1 {\"slashblade/saya\":\"slashblade/basic_saya\","
                + "\"slashblade/basic_saya_material\":\"basic_saya/named_blade_ingot\",blade_tetra_saya_source:\"blade_tetra:fox_black\","
                + "\"slashblade/tsuba\":\"slashblade/simple_tsuba\",\"slashblade/simple_tsuba_material\":\"simple_tsuba/named_blade_ingot\","
                + "blade_tetra_tsuba_source:\"blade_tetra:wooden_puppet\",blade_tetra_fused_pair:\"blade_tetra:fox_black->blade_tetra:wooden_puppet\"}", "");
        assertTrue(lines.contains("SA: slashblade:judgement_cut + slashblade:judgement_cut"), lines.toString());
    }

    /** The stack's tooltip drawn on a screen 130 high. */
    static List<String> draw(ItemStack stack) {
        // The GuiGraphics records what it draws instead of drawing it, and the tests read that
        // record as "text ..." entries.
        GuiGraphics graphics = new GuiGraphics(640, 130);
        graphics.m_280153_(Minecraft.m_91087_().f_91062_, stack, 0, 0);
        return graphics.drawn();
    }

    @Test
    void aSoulFragmentTellsItsLoreAndWithShiftItsGuideInAnAnimatedScrollingView() {
        assertEquals(List.of("Kyouka Soul Fragment", "A moon on still water.", "What it shows you is not there,",
                "and what is there, you never see.", "", "Hold Shift to read the soul."), tooltip("blade_tetra:kyouka_soul_fragment 1", ""));
        // With Shift held, the guide replaces the lore. Its second line gives the style and its
        // last line starts with the fusion.
        List<String> guide = tooltip("blade_tetra:kyouka_soul_fragment 1", "shift");
        assertEquals("Style: mirrors, decoys and echoes.", guide.get(1));
        assertTrue(guide.get(guide.size() - 1).startsWith("Fusion: "), guide.toString());
        // Its view, Shift held: a title and lit headings drawn glyph by glyph, with a kyouka echo behind each one.
        ItemStack fragment = game.clientPlayer().m_21205_();
        // Shift is set only for the draws, and finally resets it so later tests see no modifier
        // held.
        Screen.setModifiers(true, false);
        try {
            List<String> top = draw(fragment);
            // K and D are each drawn twice: once lit and once as the echo behind them.
            assertEquals(2, Collections.frequency(top, "text K"));
            assertEquals(2, Collections.frequency(top, "text D"));
            assertTrue(top.containsAll(List.of("text Style: mirrors, decoys and echoes.", "text Scroll to read on.")), top.toString());
            // The wheel over it scrolls the guide, not the screen.
            ScreenEvent.MouseScrolled.Pre wheel = new ScreenEvent.MouseScrolled.Pre(null, 0, 0, -1);
            MinecraftForge.EVENT_BUS.post(wheel);
            // The handler cancels the event so the screen doesn't scroll, and the next draw no
            // longer shows the style line.
            assertTrue(wheel.isCanceled());
            assertFalse(draw(fragment).contains("text Style: mirrors, decoys and echoes."));
        } finally {
            Screen.setModifiers(false, false);
        }
    }
}
