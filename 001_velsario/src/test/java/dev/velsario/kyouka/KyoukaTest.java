/*
 * Drives Kyouka's blade abilities through a booted game and its command launcher, then checks
 * server state and the last client render frame. Before each test the player holds a katana blade
 * carrying the Kyouka legacy, its mirror cooldown key is removed and a tick passes. Then attack
 * records the player's scaled attack, which the expected health values multiply by 0.75 for a
 * mirror replay and by 0.4 for a water echo or a shattered afterimage. Server state is changed
 * only inside game.server, and launcher commands such as "tick 10" advance time. All tests share
 * one game, so foes and summoned swords from earlier tests may still be present.
 */
package dev.velsario.kyouka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import dev.velsario.Play;
import dev.velsario.SoulKit;
import dev.velsario.TestGame;
import dev.velsario.easteregg.AwakenedAttackScaling;
import dev.velsario.easteregg.SoulLegacyState.Legacy;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Kyouka's mirror replays, its water-mirror armor and its afterimage decoys. */
class KyoukaTest {
    /**
     * Key of the render-frame counts that water() looks for; its presence means the water-film
     * effect was drawn in the last frame.
     */
    static final String WATER = "entity_translucent blade_tetra:textures/effect/kyouka/water_film.png";
    /** A dodge: sprint pressed with a direction held. */
    static final String[] DODGE = {"key right", "key sprint", "key sprint up", "key right up"};
    static Game game;
    static Launcher launcher;
    ServerPlayer player;
    /**
     * Read again in every setup, after the blade is held, so the expected damage follows the held
     * blade.
     */
    float attack;

    @BeforeAll
    static void boot() throws IOException {
        game = TestGame.boot(null, SoulKit.models());
        // Every text command of the tests goes through the launcher returned by SoulKit.quiet.
        launcher = SoulKit.quiet(game);
    }

    @BeforeEach
    void holdKyouka() {
        player = game.player();
        SoulKit.hold(game, SoulKit.blade("katana_blade", true, Legacy.KYOUKA));
        // No mirror cooldown is left from another test.
        game.server(() -> { player.getPersistentData().m_128469_("PlayerPersisted").m_128473_("blade_tetra_mirror_recall_until"); return null; });
        launcher.run("tick");
        attack = AwakenedAttackScaling.attack(player);
    }

    /** A combo move entered (the mod hears of it right after its time is set) whose attack hits the foe, watched as the mod watches it. */
    void slash(LivingEntity foe) {
        game.server(() -> {
            // The state comes from the stack given by m_21205_; orElseThrow fails the test if that
            // stack carries no blade state.
            ISlashBladeState state = player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
            state.setComboSeq(ComboStateRegistry.COMBO_A1.getId());
            // The last action time is the level's current game time, so the combo counts as
            // entered just now; committed is called only after both fields are set.
            state.setLastActionTime(player.m_9236_().m_46467_());
            NativeBladeActionObserver.committed(player, state);
            // The wrapped hit deals 2 damage from the player to the foe, which is why a fresh foe
            // reads 18 after a slash.
            NativeBladeActionObserver.observe(target -> target.m_6469_(player.m_269291_().m_269075_(player), 2))
                    .accept(foe);
            return null;
        });
    }

    boolean water() {
        // Only the latest frame's counts are read, so the water must show in the frame drawn right
        // after the last command.
        return Minecraft.m_91087_().m_91269_().frame().counts().containsKey(WATER);
    }

    boolean blades() {
        // True when any draw key starts with "slashblade_blend ", whatever blade model follows it.
        return Minecraft.m_91087_().m_91269_().frame().counts().keySet().stream().anyMatch(k -> k.startsWith("slashblade_blend "));
    }

    @Test
    void aRiseToSssReplaysTheLastSlashOnceAMirrorCooldownAllows() {
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 3);
        slash(foe);
        assertEquals(18F, foe.m_21223_());
        // The rank change from 6 to 7 is the rise into SSS that arms the replay.
        game.server(() -> { KyoukaMirrorSessions.rankChanged(player, 6, 7); return null; });
        launcher.run("tick");
        assertTrue(KyoukaMirrorSessions.hasPendingAttack(player));
        assertTrue(water(), "the replay's water shows");
        launcher.run("tick 10");
        // The replay lands within 10 ticks and takes 0.75 of attack from 18, so with an attack of
        // 8 the foe would read 12.
        assertEquals(18F - 0.75F * attack, foe.m_21223_(), 1.0E-4);
        assertTrue(blades(), "the mirrored blades are drawn around the foe's client copy");
        // The next rise within the 600-tick cooldown replays nothing; a rise within SSS neither.
        launcher.run("tick 25");
        slash(foe);
        // The second 6-to-7 rise falls inside the cooldown, and the 7-to-7 change stays within
        // SSS, so neither leaves a pending replay.
        game.server(() -> { KyoukaMirrorSessions.rankChanged(player, 6, 7); KyoukaMirrorSessions.rankChanged(player, 7, 7); return null; });
        launcher.run("tick 11");
        assertFalse(KyoukaMirrorSessions.hasPendingAttack(player));
        // Two slashes of 2 take 20 down to 16, and only the single replay from the first rise is
        // subtracted.
        assertEquals(16F - 0.75F * attack, foe.m_21223_(), 1.0E-4);
    }

    @Test
    void aBladeHitThatLiftsTheRankToSssReplaysTheSlash() {
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 2);
        IConcentrationRank rank = player.getCapability(CapabilityConcentrationRank.RANK_POINT).orElseThrow();
        // Raw points are reset and then set 10 short of seven unit capacities, so the blade hit of
        // the next command brings the rank to SSS.
        game.server(() -> { rank.setRawRankPoint(0); rank.addRankPoint(player, 7 * rank.getUnitCapacity() - 10); return null; });
        launcher.run("attack " + foe.m_19879_());
        assertEquals(IConcentrationRank.ConcentrationRanks.SSS, rank.getRank(player.m_9236_().m_46467_()));
        launcher.run("tick");
        assertTrue(KyoukaMirrorSessions.hasPendingAttack(player));
        float health = foe.m_21223_();
        // The replay lands, and its hold on new hits passes.
        launcher.run("tick 30");
        assertTrue(foe.m_21223_() < health);
    }

    @Test
    void theSummonKeyWithBackHeldCallsSpiralSwordsThatRaiseTheWaterMirror() {
        assertFalse(KyoukaMirrorSessions.armored(player));
        // Back is held while the summon key is pressed, then released before the tick that checks
        // the armor.
        launcher.run("key back");
        launcher.run("press key.slashblade.summon_blade");
        launcher.run("key back up");
        launcher.run("tick");
        assertTrue(KyoukaMirrorSessions.armored(player));
    }

    @Test
    void summonedSwordsRaiseTheWaterMirrorThatDrainsAirSoftensHitsEchoesSlashesAndBreaksWithoutAir() {
        SoulKit.orbit(game);
        launcher.run("tick");
        assertTrue(KyoukaMirrorSessions.armored(player));
        assertTrue(player.m_21023_(WaterMirrorEffect.ARMOR.get()));
        int air = player.m_20146_();
        launcher.run("tick 10");
        // The armor drains one air per tick, so 10 ticks take 10 air.
        assertEquals(air - 10, player.m_20146_());
        // A 10 hit at full air is softened by 30%, and charged 20 air once it has landed.
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 3);
        // Air is set to 300 so the hit arrives at full air.
        game.server(() -> { player.m_20301_(300); return null; });
        launcher.run("hurt player 10 " + foe.m_19879_());
        // A 10 hit softened by 30% deals 7, so 20 health falls to 13.
        assertEquals(13F, player.m_21223_(), 1.0E-4);
        launcher.run("tick");
        // 300 air, less the 20 charge and one tick's drain, leaves 279.
        assertEquals(279, player.m_20146_());
        assertTrue(water(), "the defended hit's ripple shows");
        // The next hit within the cooldown lands whole.
        launcher.run("hurt player 5 " + foe.m_19879_());
        // The 5 hit lands whole, so 13 falls to 8.
        assertEquals(8F, player.m_21223_(), 1.0E-4);
        // While armored, a slash is echoed by water 14 ticks later for 40% of the attack.
        slash(foe);
        // 15 ticks pass, so the echo due 14 ticks after the slash has landed.
        launcher.run("tick 15");
        // The slash's 2 leaves 18, and the echo then takes 0.4 of attack.
        assertEquals(18F - 0.4F * attack, foe.m_21223_(), 1.0E-4);
        // With one air left, the next tick's drain empties it and the armor breaks.
        game.server(() -> { player.m_20301_(1); return null; });
        launcher.run("tick");
        assertFalse(player.m_21023_(WaterMirrorEffect.ARMOR.get()));
        assertFalse(KyoukaMirrorSessions.armored(player));
    }

    @Test
    void aDashLeavesAnAfterimageThatDrawsMobsAndShattersOnTheirHit() {
        // Away from earlier tests' foes, which target the player too.
        game.server(() -> { player.m_6034_(player.m_20185_() + 100, player.m_20186_(), player.m_20189_()); return null; });
        SoulKit.Foe near = SoulKit.foe(game, 0, 0, 1.5), other = SoulKit.foe(game, 1, 0, 1.5);
        // Hostile, they take the nearest player as their target on their tick.
        launcher.run("tick");
        assertEquals(player, near.m_5448_());
        Play.run(game, DODGE);
        // After the dodge, near targets the afterimage; the cast fails the test if its target is
        // any other kind of entity.
        KyoukaAfterimageEntity echo = (KyoukaAfterimageEntity) near.m_5448_();
        assertNotNull(echo);
        assertEquals(echo, other.m_5448_());
        // The entities listing shows the echo's id as a target.
        assertTrue(Play.run(game, "entities").contains(" target #" + echo.m_19879_()));
        // Drawn mobs turning back on the player are sent to the echo again.
        game.server(() -> { near.m_6710_(player); return null; });
        assertEquals(echo, near.m_5448_());
        // (Spiral swords of an earlier test may have cut them as they circle the player.)
        float nearHealth = near.m_21223_(), otherHealth = other.m_21223_();
        // Near deals 2 damage to the echo, which shatters it.
        launcher.run("hurt " + echo.m_19879_() + " 2 " + near.m_19879_());
        assertTrue(echo.m_213877_());
        // The shatter hits both drawn mobs for 0.4 of attack each.
        assertEquals(nearHealth - 0.4F * attack, near.m_21223_(), 1.0E-4);
        assertEquals(otherHealth - 0.4F * attack, other.m_21223_(), 1.0E-4);
        assertEquals(player, near.m_5448_(), "the shattered echo gives its mobs back");
        // An echo left alone fades after 60 ticks, showing its water as it goes.
        Play.run(game, DODGE);
        // ACTIVE is read on the server and keyed by the player's m_20148_, so an entry means an
        // echo is standing.
        assertNotNull(game.server(() -> KyoukaAfterimages.ACTIVE.get(player.m_20148_())));
        // 61 ticks is one tick past the 60-tick life.
        launcher.run("tick 61");
        assertNull(game.server(() -> KyoukaAfterimages.ACTIVE.get(player.m_20148_())));
        assertTrue(water());
    }
}
