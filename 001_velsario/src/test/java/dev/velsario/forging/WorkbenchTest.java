/*
 * Forges modular blades at a placed modular-tool workbench using the launcher's bench verbs: put a
 * stack on the bench, pick a slot and schematic, craft, then take the blade back. A temporary
 * add-on adds a heavy named blade and a crafting effect gated by the imprint condition, so those
 * paths can be checked. Before every test the bench is cleared and reset to a bare modular blade
 * with an iron hammer in slot 0, which makes each material given by forge land in slot 1. Tests
 * read the bench's text output or the blade taken back into the inventory.
 */
package dev.velsario.forging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.velsario.Play;
import dev.velsario.TestGame;
import dev.velsario.item.ModularSlashBladeItem;

import launcher.Game;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.mickelus.tetra.blocks.scroll.ScrollItem;

/** Forging at the modular-tool workbench as a player does it: through the launcher's bench verbs. */
class WorkbenchTest {
    static Game game;

    /**
     * An add-on with a heavy named blade, and a crafting effect that marks a slot crafted where the
     * imprint condition passes.
     */
    @BeforeAll
    static void boot() throws Exception {
        // The add-on goes in a temporary directory that the boot loads together with the mod's own
        // data.
        Path addon = Files.createTempDirectory("addon");
        write(addon.resolve("data/test/crafting_effects/imprinted.json"), "{\"requirement\": {\"type\": \"blade_tetra:legacy_imprint\"},"
                + " \"outcomes\": [{\"type\": \"tetra:apply_improvements\", \"improvements\": {\"test/imprinted\": 1}}]}");
        write(addon.resolve("data/test/slashblade/named_blades/heavy.json"),
                "{\"name\": \"test:heavy\", \"properties\": {\"attack\": 14, \"max_damage\": 90, "
                        + "\"combo_root\": \"slashblade:standby\", \"slash_art\": \"slashblade:judgement_cut\"}}");
        game = TestGame.boot(null, addon);
        // The workbench is placed at 0 0 2 and every bench verb below addresses it there.
        Play.run(game, "give tetra:basic_workbench", "place 0 0 2");
    }

    /** A bare modular blade on the workbench, and nothing in the inventory but a hammer (in slot 0). */
    @BeforeEach
    void bladeOnTheBench() {
        // Taking back whatever the previous test left keeps the blade from piling up between
        // tests.
        Play.run(game, "bench 0 0 2", "bench take");
        game.server(() -> {
            for (int i = 0; i < game.player().m_150109_().m_6643_(); i++) game.player().m_150109_().m_6836_(i, ItemStack.f_41583_);
            return null;
        });
        // The blade is put from slot 0 onto the bench before the hammer is given, so the hammer
        // then takes slot 0.
        Play.run(game, "give blade_tetra:modular_slashblade", "bench put 0",
                "give tetra:modular_double 1 {\"double/head_left\":\"double/basic_hammer\",\"double/basic_hammer_material\":\"basic_hammer/iron\"}");
    }

    static void write(Path file, String text) throws java.io.IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static String run(String... lines) {
        return Play.run(game, lines);
    }

    /** The inventory slot of the first stack whose item is of the class. */
    static int slotOf(Class<?> item) {
        // Assumes such a stack exists; the search has no upper bound.
        for (int i = 0; ; i++) if (item.isInstance(game.player().m_150109_().m_8020_(i).m_41720_())) return i;
    }

    /** Takes everything back from the workbench, lets a tick pass and gives the blade. */
    static ItemStack takeBlade() {
        // The tick lets the returned stack settle before it is read.
        run("bench take", "tick");
        return game.player().m_150109_().m_8020_(slotOf(ModularSlashBladeItem.class));
    }

    /** Puts the given stack from the inventory (it lands in slot 1) and crafts the schematic on the slot. */
    static String forge(String give, String slot, String schematic) {
        // The given stack lands in slot 1 because the hammer holds slot 0; the steps are give,
        // put, pick, craft in that order.
        return run("give " + give, "bench put 1", "bench pick " + slot + " " + schematic, "bench craft");
    }

    @Test
    void aBladesPartsAreForgedFromMaterialsAndNamedIngots() {
        String katana = forge("minecraft:iron_ingot", "slashblade/blade", "slashblade/katana_blade");
        assertTrue(katana.contains("crafted slashblade/katana_blade"), katana);
        assertTrue(katana.contains("\"slashblade/katana_blade_material\":\"katana_blade/iron\""), katana);
        String saya = forge("blade_tetra:named_blade_ingot 1 {blade_tetra_ingot_source:\"blade_tetra:fox_black\"}",
                "slashblade/saya", "slashblade/basic_saya");
        assertTrue(saya.contains("\"slashblade/basic_saya_material\":\"basic_saya/named_blade_ingot\",")
                && saya.contains("blade_tetra_saya_source:\"blade_tetra:fox_black\""), saya);
        // A heavy named blade's ingot needs a hammer of level 4; the iron hammer at hand is 3.
        String tsuba = forge("blade_tetra:named_blade_ingot 1 {blade_tetra_ingot_source:\"test:heavy\"}",
                "slashblade/tsuba", "slashblade/simple_tsuba");
        assertTrue(tsuba.contains("the craft button is disabled\ncraft tooltip: hammer_dig 4"), tsuba);
        // The obsidian hammer is given and the still-picked schematic is crafted again, which now
        // passes the level 4 requirement.
        tsuba = run("give tetra:modular_double 1 {\"double/head_left\":\"double/basic_hammer\",\"double/basic_hammer_material\":\"basic_hammer/obsidian\"}",
                "bench craft");
        assertTrue(tsuba.contains("blade_tetra_tsuba_source:\"test:heavy\""), tsuba);
        ItemStack blade = takeBlade();
        assertEquals("Iron Katana", blade.m_41786_().getString());
        // Katana 150 + iron 250, saya 40 + a named ingot of attack 7's 333, tsuba 30 + attack 14's 600.
        assertEquals(150 + 250 + 40 + 333 + 30 + 600, blade.m_41776_());
    }

    @Test
    void theTreatiseForgesSanmaiShihozumeAndKobuseAndRecordsTheirMaterialAsTheCore() {
        forge("minecraft:iron_ingot", "slashblade/blade", "slashblade/katana_blade");
        String sanmai = run("give minecraft:amethyst_shard", "bench put 1", "bench pick slashblade/blade slashblade/forging/sanmai");
        // The craft button previews the core: amethyst's stun 2 at sanmai's three quarters rounds to 2.
        assertTrue(sanmai.contains("craft tooltip: Forging core: stun chance 2"), sanmai);
        sanmai = run("bench craft");
        // The improvement and the core key are written side by side into the blade's tag.
        assertTrue(sanmai.contains("\"slashblade/blade:blade_tetra/construction/sanmai\":1,blade_tetra_forging_core:\"tetra:slashblade/amethyst\""), sanmai);
        String shihozume = forge("minecraft:bone", "slashblade/blade", "slashblade/forging/shihozume");
        assertTrue(shihozume.contains("\"slashblade/blade:blade_tetra/construction/shihozume\":1,blade_tetra_forging_core:\"tetra:slashblade/bone\""), shihozume);
        String kobuse = run("give minecraft:bone", "bench put 1", "bench pick slashblade/blade slashblade/forging/kobuse");
        // Bone's bleeding at kobuse: half the native 30 % chance.
        assertTrue(kobuse.contains("craft tooltip: Forging core: bleeding chance 15"), kobuse);
        assertTrue(run("bench craft").contains("\"slashblade/blade:blade_tetra/construction/kobuse\":1"));
    }

    @Test
    void theAwakenedSoulInscriptionIsForgedFromAProudSoulSphere() {
        String inscribed = forge("slashblade:proudsoul_sphere", "slashblade/inscription", "slashblade/awakened_soul_inscription");
        assertTrue(inscribed.contains("\"slashblade/awakened_soul_inscription_material\":\"awakened_soul_inscription/proudsoul_sphere\""), inscribed);
    }

    @Test
    void theBoundaryTechniqueForgedIntoTheBladeNamesIt() {
        forge("minecraft:iron_ingot", "slashblade/blade", "slashblade/katana_blade");
        forge("minecraft:iron_ingot", "slashblade/blade", "slashblade/forging/boundary");
        assertEquals("Boundary Blade", takeBlade().m_41786_().getString());
    }

    @Test
    void theSaltyFishScrollTeachesItsFiveSchematics() {
        String bare = run("bench");
        // A bare bench offers no fish schematics before the scroll is used.
        assertFalse(bare.contains("fish_blade") || bare.contains("slashblade/fish_saya,"), bare);
        run("give minecraft:paper 4", "give minecraft:cod 1", "give minecraft:bone 2", "give minecraft:ink_sac 1",
                "give minecraft:string 1", "craft 1 2 1 3 4 3 1 5 1");
        // Putting the scroll on the bench teaches its schematics, which then show up in the bench
        // listing.
        String taught = run("bench put " + slotOf(ScrollItem.class), "bench");
        assertTrue(taught.contains("slashblade/blade: slashblade/fish_blade_iaido, slashblade/fish_blade_long, slashblade/fish_blade_short, "
                + "slashblade/fish_blade_standard,"), taught);
        assertTrue(taught.contains("slashblade/saya: slashblade/basic_saya, slashblade/fish_saya, "), taught);
        String fish = forge("minecraft:bone", "slashblade/blade", "slashblade/fish_blade_short");
        assertTrue(fish.contains("\"slashblade/fish_blade_short_material\":\"fish_blade_short/bone\""), fish);
    }

    @Test
    void aFusedSayaTsubaPairIsTakenBackOnceItsTsubaChanges() {
        String fox = "blade_tetra:named_blade_ingot 1 {blade_tetra_ingot_source:\"blade_tetra:fox_black\"}";
        String puppet = "blade_tetra:named_blade_ingot 1 {blade_tetra_ingot_source:\"blade_tetra:wooden_puppet\"}";
        forge(fox, "slashblade/saya", "slashblade/basic_saya");
        forge(puppet, "slashblade/tsuba", "slashblade/simple_tsuba");
        // With a named saya and a named tsuba of different sources, the fuse schematic sets the
        // programmatic fusion art.
        String fused = run("bench pick slashblade/blade slashblade/fuse_slash_art", "bench craft");
        assertTrue(fused.contains("slashArts:\"blade_tetra:programmatic_fusion\""), fused);
        // An iron tsuba breaks the pair: the art it gave goes.
        forge("minecraft:iron_ingot", "slashblade/tsuba", "slashblade/simple_tsuba");
        ItemStack blade = takeBlade();
        assertEquals(null, blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().getSlashArtsKey());
        assertFalse(blade.m_41783_().m_128441_("blade_tetra_fused_pair"));
        // So does removing the tsuba of a fused pair.
        run("bench put " + slotOf(ModularSlashBladeItem.class));
        forge(puppet, "slashblade/tsuba", "slashblade/simple_tsuba");
        run("bench pick slashblade/blade slashblade/fuse_slash_art", "bench craft");
        // Removing the tsuba must also clear the art, just as changing it does.
        run("bench pick slashblade/tsuba remove/slashblade/simple_tsuba", "bench craft");
        assertEquals(null, takeBlade().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().getSlashArtsKey());
    }

    @Test
    void aCustomBladeForgedWithACustomStyleScrollPlaysItsStyle() {
        // The scroll carries both the schematic and the style, a name plus an ordered list of
        // actions.
        run("give tetra:scroll_rolled 1 {blade_tetra_scroll:{key:\"custom_style\",schematics:[\"slashblade/custom_blade\"]},"
                + "blade_tetra_custom_style:{name:\"Gale\",actions:[\"slashblade:upperslash\",\"slashblade:combo_b1\"]}}", "bench put 1");
        String forged = forge("minecraft:iron_ingot", "slashblade/blade", "slashblade/custom_blade");
        assertTrue(forged.contains("blade_tetra_custom_style:{name:\"Gale\""), forged);
        ItemStack blade = takeBlade();
        run("select " + slotOf(ModularSlashBladeItem.class), "attack");
        // The first action of the style, upperslash, is the combo the first attack plays.
        assertEquals("upperslash", blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().getComboSeq().m_135815_());
    }

    @Test
    void theImprintConditionDecidesWhetherTheCraftingEffectApplies() {
        String iron = forge("minecraft:iron_ingot", "slashblade/blade", "slashblade/katana_blade");
        // An iron blade fails the imprint condition, so no crafting effect is listed.
        assertFalse(iron.contains("crafting effects"), iron);
        String named = forge("blade_tetra:named_blade_ingot 1 {blade_tetra_ingot_source:\"blade_tetra:fox_black\"}",
                "slashblade/blade", "slashblade/katana_blade");
        // A named-ingot blade passes, so the add-on's effect applies and writes its improvement.
        assertTrue(named.contains("crafted slashblade/katana_blade, crafting effects [test:imprinted]")
                && named.contains("\"slashblade/blade:test/imprinted\":1"), named);
    }
}
