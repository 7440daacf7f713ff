/*
 * Tests Senbonzakura's fracture cycle on a held wakizashi. Hits roll on the player's random source
 * to add fractures, and four fractures disperse the blade. A dispersed blade fires shards on a
 * click, an upperslash starts a recall whose strike and bloom are multiples of the attack, and the
 * charge art starts a dance that burns rank. clickHit stands in for the blade mod's melee by
 * hitting the foe for 1 inside a flagged click. disperse() writes the tag that a fourth fracture
 * leaves, so the recall and dance tests skip the random rolls.
 */
package dev.velsario.easteregg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Random;

import com.mojang.blaze3d.vertex.Tesselator;

import dev.velsario.SoulKit;
import dev.velsario.TestGame;
import dev.velsario.easteregg.SoulLegacyState.Legacy;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Senbonzakura's stance, its shards, its recall and its infinite dance. */
class SenbonzakuraTest {
    /**
     * Booted once and shared, so each test starts from whatever the previous one left in the
     * world.
     */
    static Game game;
    static Launcher launcher;
    ServerPlayer player;
    /**
     * The stack put in hand for the current test; state() and disperse() act on this stack
     * directly.
     */
    ItemStack blade;
    /**
     * Read once after equipping; every expected damage below is a fraction of it, so a change to
     * the blade or to the scaling shifts them all together.
     */
    float attack;

    @BeforeAll
    static void boot() throws IOException {
        game = TestGame.boot(null);
        launcher = SoulKit.quiet(game);
    }

    @BeforeEach
    void holdSenbonzakura() {
        player = game.player();
        launcher.run("tick 40");
        blade = SoulKit.hold(game, SoulKit.blade("wakizashi_blade", true, Legacy.SENBONZAKURA));
        // The held blade's attack reaches the player as it ticks.
        launcher.run("tick");
        // Read only after the tick, because the blade's attack has not reached the player before
        // it.
        attack = AwakenedAttackScaling.attack(player);
    }

    ISlashBladeState state() {
        return blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
    }

    /** A click of the blade's combo that strikes the foe in its click, as the blade mod's melee does. */
    void clickHit(SoulKit.Foe foe) {
        game.server(() -> {
            // The combo, the action time and the click flag are set in that order, and the flag is
            // cleared right after the hit, so the hit lands inside a click of COMBO_B1 on the
            // current tick. Its damage of 1 is why the expected health starts from 19 or 39 rather
            // than 20 or 40.
            state().setComboSeq(ComboStateRegistry.COMBO_B1.getId());
            state().setLastActionTime(player.m_9236_().m_46467_());
            state().setOnClick(true);
            foe.m_6469_(player.m_269291_().m_269075_(player), 1);
            state().setOnClick(false);
            return null;
        });
    }

    void disperse() {
        game.server(() -> {
            // Four fractures plus the dispersed flag are what four real fractures leave, as the
            // first test shows; writing them directly skips the random rolls.
            blade.m_41783_().m_128405_(SakuraStanceController.FRACTURE, 4);
            blade.m_41783_().m_128379_(SakuraStanceRules.DISPERSED, true);
            return null;
        });
    }

    @Test
    void aHitMayFractureTheBladeAndFireACondensedShardAndFourFracturesDisperseIt() {
        // A seed whose first roll fractures (under 20%) and whose second fires a shard (under 15%).
        long seed = 0;
        // Each candidate seed gets a fresh Random whose first two floats are tested in order; the
        // loop has no bound and stops at the first seed that passes both checks.
        for (Random r = new Random(0); ; r = new Random(++seed)) if (r.nextFloat() < 0.2F && r.nextFloat() < 0.15F) break;
        // The seed is written into the source from m_217043_(); the rolls line up only if the
        // stance draws the fracture roll and then the shard roll from that source, with nothing in
        // between.
        player.m_217043_().m_188584_(seed);
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 3);
        clickHit(foe);
        launcher.run("tick");
        // Each of the four fractures takes away a quarter, so one fracture leaves a fraction of
        // 0.75 and four leave 0.
        assertEquals(1, SakuraStanceController.fracture(blade));
        assertEquals(0.75F, SakuraStanceController.fraction(blade));
        long drawn = Tesselator.m_85913_().vertices();
        launcher.run("tick 6");
        // The condensed shard hits for 20% of the attack.
        assertEquals(19F - 0.2F * attack, foe.m_21223_(), 1.0E-4);
        // Three more fractures, 20 ticks apart, bring the count to four; that disperses the blade
        // and sends the scatter message.
        for (int i = 0; i < 3; i++) {
            launcher.run("tick 20");
            game.server(() -> { SakuraStanceController.fractureHit(player, blade); return null; });
        }
        assertTrue(SakuraStanceController.dispersed(blade));
        assertTrue(player.messages.contains("[action bar] The blade scatters into a thousand petals."));
        assertEquals(0F, SakuraStanceController.fraction(blade));
    }

    @Test
    void aPlainAttackOfTheBladeMayFractureIt() {
        // A seed whose first roll fractures (under 20%).
        long seed = 0;
        while (new Random(seed).nextFloat() >= 0.2F) seed++;
        // Unlike the first test, only the first roll has to pass, because no shard is checked
        // here.
        player.m_217043_().m_188584_(seed);
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 2);
        // The foe is attacked by its m_19879_ id through the launcher's own attack verb rather
        // than through clickHit.
        launcher.run("attack " + foe.m_19879_());
        launcher.run("tick");
        assertEquals(1, SakuraStanceController.fracture(blade));
    }

    @Test
    void aDispersedBladeFiresConcertoShardsAndAnUpperslashRecallsItWithAStrikeAndABloom() {
        disperse();
        // The target stands 6.5 blocks ahead with a second foe one block beside it; the recall's
        // strike hits only the target, while its bloom reaches both.
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 6.5), beside = SoulKit.foe(game, 1, 0, 6.5);
        // 40 health, as the shards and the recall take 4.3 times the attack from it.
        game.server(() -> { foe.m_21051_(Attributes.f_22276_).m_22100_(40); foe.m_21153_(40); return null; });
        clickHit(foe);
        long drawn = Tesselator.m_85913_().vertices();
        launcher.run("tick 9");
        // Nine ticks after the click: 40 − 1 − 0.25 × attack, which is the click's 1 plus one
        // concerto shard at 25%.
        assertEquals(39F - 0.25F * attack, foe.m_21223_(), 1.0E-4);
        assertTrue(Tesselator.m_85913_().vertices() > drawn, "the concerto's petals were drawn");
        float before = foe.m_21223_();
        // An upperslash on a dispersed blade reassembles it at once and starts the recall.
        game.server(() -> { state().updateComboSeq(player, ComboStateRegistry.UPPERSLASH.getId()); return null; });
        launcher.run("tick");
        assertFalse(SakuraStanceController.dispersed(blade));
        assertTrue(SakuraRecallService.active(player));
        // Without rank the charge is the shortest, 32 ticks, with one locator dart (5%) on the way;
        // the recall then deals 4 times the attack: a 30% strike and a 70% bloom.
        launcher.run("tick 34");
        // 1.25 × attack is the 5% dart plus the strike, which is 30% of 4 × attack, that is 1.2 ×
        // attack.
        assertEquals(before - 1.25F * attack, foe.m_21223_(), 1.0E-4);
        launcher.run("tick 3");
        // Three ticks later the 70% bloom, 2.8 × attack, has followed: 0.05 + 1.2 + 2.8 = 4.05.
        assertEquals(before - 4.05F * attack, foe.m_21223_(), 1.0E-4);
        // The foe beside the target takes only the bloom: 20 − 2.8 × attack.
        assertEquals(20F - 2.8F * attack, beside.m_21223_(), 1.0E-4);
        // Once the return is over, the recall ends and the fracture count is back at 0.
        launcher.run("tick 15");
        assertFalse(SakuraRecallService.active(player));
        assertEquals(0, SakuraStanceController.fracture(blade));
    }

    @Test
    void aRecallWhoseRankRunsOutWhileChargingStrikesAtTheTierItPaidFor() {
        disperse();
        IConcentrationRank rank = player.getCapability(CapabilityConcentrationRank.RANK_POINT).orElseThrow();
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 6.5);
        // 400 health leaves room for every hit, so only the size of the strike is measured.
        game.server(() -> { foe.m_21051_(Attributes.f_22276_).m_22100_(400); foe.m_21153_(400); return null; });
        clickHit(foe);
        launcher.run("tick 9");
        // Enough points for the third tier, burnt as the charge goes on.
        game.server(() -> { rank.setRawRankPoint(0); rank.addRankPoint(player, 1300); return null; });
        game.server(() -> { state().updateComboSeq(player, ComboStateRegistry.UPPERSLASH.getId()); return null; });
        launcher.run("tick");
        // release is the tick, counted from the recall's start, on which the strike comes: the
        // whole duration less the rush, bloom and return phases. The duration is read only once
        // the recall is running.
        int release = SakuraRecallService.duration(player) - SakuraRecallSequence.RUSH - SakuraRecallSequence.BLOOM - SakuraRecallSequence.RETURN;
        launcher.run("tick 20");
        // Rank is emptied 20 ticks into the charge, while most of the budget is still unpaid.
        game.server(() -> { rank.setRawRankPoint(0); return null; });
        launcher.run("tick " + (release - 20));
        // before is taken just ahead of the strike, so darts from earlier in the charge are left
        // out and the two ticks cover only the strike: 0.3 × 4 × attack = 1.2 × attack.
        float before = foe.m_21223_();
        launcher.run("tick 2");
        // Only a small share of the budget was paid: the strike is 30% of the untiered 4 times the attack.
        assertEquals(before - 1.2F * attack, foe.m_21223_(), 1.0E-4);
    }

    @Test
    void theArtOfADispersedBladeDancesOnBurningRankUntilTheWielderIsHurt() {
        disperse();
        IConcentrationRank rank = player.getCapability(CapabilityConcentrationRank.RANK_POINT).orElseThrow();
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 2);
        clickHit(foe);
        // Below rank A the art is swallowed.
        ResourceLocation none = game.server(() -> state().doChargeAction(player, 12));
        assertEquals(ComboStateRegistry.NONE.getId(), none);
        // From no rank (the click earned some).
        game.server(() -> { rank.setRawRankPoint(0); rank.addRankPoint(player, 1300); return null; });
        // With 1300 points the same call starts the dance on its first combo id.
        ResourceLocation dance = game.server(() -> state().doChargeAction(player, 12));
        assertEquals(SakuraDanceCombos.id(1), dance);
        assertTrue(SakuraInfiniteDanceSA.active(player, blade));
        // While dancing, the attribute read through f_22279_ drops from its base of 0.1 to 0.025;
        // it is back at 0.1 once the dance ends.
        assertEquals(0.025, player.m_21133_(Attributes.f_22279_), 1.0E-6);
        float health = foe.m_21223_();
        launcher.run("tick 20");
        // Twenty ticks move the dance on to its second combo, which strikes the foe.
        assertEquals(SakuraDanceCombos.id(2), state().getComboSeq());
        assertTrue(foe.m_21223_() < health);
        long now = player.m_9236_().m_46467_();
        // Rank may not rise during the dance, and 5 points burn each half second.
        assertTrue(rank.getRankPoint(now) <= 1300 - 20 - 10, String.valueOf(rank.getRankPoint(now)));
        // Any hurt to the wielder, here 1 point through the launcher, ends the dance.
        launcher.run("hurt player 1");
        assertFalse(SakuraInfiniteDanceSA.active(player, blade));
        assertEquals(0.1, player.m_21133_(Attributes.f_22279_), 1.0E-6);
    }
}
