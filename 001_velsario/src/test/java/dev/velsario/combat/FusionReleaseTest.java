/*
 * Builds an attuned modular blade, charges it through the launcher and checks which fusion arts
 * are released, in what order, and when the fusion ends. One game is booted for the whole class.
 * holdAttunedPair builds a blade with pairBlade, confirms and syncs its fusion, adds a listener
 * that collects released arts, and puts the blade in the player's hand. The tests then charge with
 * Play.run and advance ticks, reading both the collected list and the static state. Because state
 * is only set by holdAttunedPair, a test must call it before reading state.
 */
package dev.velsario.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import dev.velsario.Play;
import dev.velsario.TestGame;
import dev.velsario.registry.ModItems;
import dev.velsario.registry.ModSlashBladeAbilities;

import launcher.Game;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A modular blade whose Saya and Tsuba are attuned releases its fusion art through the engine, as
 * CombatBalanceBladeStateMixin (a charge), FusionSuperArtMixin (a full charge's super release) and
 * FusionComboTickMixin route it in play.
 */
class FusionReleaseTest {
    /**
     * Shared by every test in the class, so blades held and listeners added by earlier tests stay
     * in it.
     */
    static Game game;
    /**
     * The blade state of the blade most recently built by holdAttunedPair, read after ticking to
     * see the combo sequence.
     */
    static ISlashBladeState state;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null);
    }

    /** Holds a modular blade whose Saya and Tsuba are attuned, and gives the arts released from then on. */
    static List<String> holdAttunedPair() throws Exception {
        ItemStack blade = pairBlade();
        // Taken before attunement so this same state object can be passed to the sync below and
        // read by the tests afterwards.
        state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
        // Confirmation must come before the sync: the second test shows that a sync without
        // confirmation leaves the arts key off the fusion.
        ProgrammaticFusionAttunement.confirm(blade);
        LegacyFusionHandler.sync(blade, state);
        List<String> releases = new ArrayList<>();
        // Each call adds another listener and none is removed, so lists from earlier calls keep
        // growing; each test reads only the list its own call returned.
        MinecraftForge.EVENT_BUS.addListener((SlashBladeEvent.PerformSlashArtEvent event) -> releases.add(event.getComboState().m_135815_()));
        // Runs on the server thread; the callable returns null only because game.server expects a
        // value.
        game.server(() -> { game.player().m_150109_().m_6836_(game.player().m_150109_().f_35977_, blade); return null; });
        return releases;
    }

    /** A modular blade with fox_black's Saya and wooden_puppet's Tsuba, not yet attuned. */
    static ItemStack pairBlade() throws Exception {
        ItemStack blade = new ItemStack(ModItems.MODULAR_SLASHBLADE.get());
        // A katana blade with a basic saya taken from fox_black and a simple tsuba taken from
        // wooden_puppet, both in named blade ingot, and no fused-pair or owner tag yet.
        blade.m_41784_().m_128391_(TagParser.m_129359_("{\"slashblade/blade\":\"slashblade/katana_blade\",\"slashblade/saya\":\"slashblade/basic_saya\","
                + "\"slashblade/basic_saya_material\":\"basic_saya/named_blade_ingot\",blade_tetra_saya_source:\"blade_tetra:fox_black\","
                + "\"slashblade/tsuba\":\"slashblade/simple_tsuba\",\"slashblade/simple_tsuba_material\":\"simple_tsuba/named_blade_ingot\","
                + "blade_tetra_tsuba_source:\"blade_tetra:wooden_puppet\"}"));
        return blade;
    }

    @Test
    void anAttunedPairReleasesItsReleaseArtThenItsResponseArt() throws Exception {
        List<String> releases = holdAttunedPair();
        // Both fox_black's and wooden_puppet's art is the judgement cut: the release enters it now,
        // and the response once the release has timed out into NONE.
        assertTrue(Play.run(game, "charge 20").contains("released " + ComboStateRegistry.JUDGEMENT_CUT.getId()));
        assertEquals(List.of("judgement_cut"), releases);
        // 17 ticks lets the release time out into NONE, at which point the response art starts and
        // fires a second event.
        for (int i = 0; i < 17; i++) game.tick();
        assertEquals(List.of("judgement_cut", "judgement_cut"), releases);
        assertEquals(ComboStateRegistry.JUDGEMENT_CUT.getId(), state.getComboSeq());
        // The response ends the fusion: no third art follows it.
        for (int i = 0; i < 17; i++) game.tick();
        // A further 17 ticks ends the response, and the list stays at two entries.
        assertEquals(ComboStateRegistry.NONE.getId(), state.getComboSeq());
        assertEquals(2, releases.size());
    }

    @Test
    void aPairStoredBeforeConfirmationsStaysOnlyWhereItsOwnerAndArtAlreadyNameTheFusion() throws Exception {
        ResourceLocation fusion = ModSlashBladeAbilities.PROGRAMMATIC_FUSION.getId();
        ItemStack unconfirmed = pairBlade(), owned = pairBlade();
        // Both blades come from pairBlade with the same NBT, so the key computed from one also
        // fits the other.
        String key = ProgrammaticFusionPlan.candidate(unconfirmed).key();
        // Only the fused-pair tag is written, with no owner. The sync below rejects it: from
        // returns null and the arts key is not the fusion.
        unconfirmed.m_41784_().m_128359_("blade_tetra_fused_pair", key);
        ISlashBladeState unconfirmedState = unconfirmed.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
        LegacyFusionHandler.sync(unconfirmed, unconfirmedState);
        assertNull(ProgrammaticFusionPlan.from(unconfirmed));
        assertNotEquals(fusion, unconfirmedState.getSlashArtsKey());
        owned.m_41784_().m_128359_("blade_tetra_fused_pair", key);
        // The owner tag "programmatic:" plus the key, together with an arts key already set to the
        // fusion, is what makes the sync keep the stored pair.
        owned.m_41784_().m_128359_("blade_tetra_named_ability_owner", "programmatic:" + key);
        ISlashBladeState ownedState = owned.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
        ownedState.setSlashArtsKey(fusion);
        LegacyFusionHandler.sync(owned, ownedState);
        assertEquals(key, ProgrammaticFusionPlan.from(owned).key());
        assertEquals(fusion, ownedState.getSlashArtsKey());
    }

    @Test
    void aFullChargeReleasesThePairAsASuperFusion() throws Exception {
        List<String> releases = holdAttunedPair();
        // A charge of SuperSlashArts.SUPER_TICKS releases through releaseSSA: the fusion enters the
        // judgement cut's super move, then the response's once it has timed out, and ends.
        Play.run(game, "charge 40");
        assertEquals(List.of("judgement_cut_end"), releases);
        // The super move times out after 8 ticks, faster than the 17 ticks of the plain cut, and
        // the response's super move starts.
        for (int i = 0; i < 8; i++) game.tick();
        assertEquals(List.of("judgement_cut_end", "judgement_cut_end"), releases);
        for (int i = 0; i < 8; i++) game.tick();
        assertEquals(ComboStateRegistry.NONE.getId(), state.getComboSeq());
    }
}
