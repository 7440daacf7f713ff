/*
 * Exercises the combat rules in a booted game. The tests hold modular blades built from tags,
 * spawn zombies and issue play commands, then read blade state, health, motion, played effects and
 * the player's rank. All tests share one game, so each test first places its own blade in the held
 * slot. entity() turns a spawn command's "#id" output into the live entity, and lastSlash() finds
 * the newest slash effect. Reads and changes of the world are wrapped in game.server calls.
 */
package dev.velsario.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.velsario.Play;
import dev.velsario.TestGame;
import dev.velsario.registry.ModItems;

import launcher.Game;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Combat balance, damage marks, the Dangaku style, salty-fish feedback, the Habaki's knockback and
 * rank retention, and the fusion and knockback mixins' config, in play with the mixins applied.
 */
class CombatRulesTest {
    /**
     * A katana whose habaki name fills %s, such as basic, reinforced or precision.
     */
    static final String KATANA = "{\"slashblade/blade\":\"slashblade/katana_blade\",\"slashblade/habaki\":\"slashblade/%s_habaki\"}";
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null);
    }

    /** The player's concentration rank, with AwakenedRankConstraintMixin merged in. */
    static IConcentrationRank rank() {
        // orElseThrow fails at once if the player lacks the rank capability.
        return game.player().getCapability(CapabilityConcentrationRank.RANK_POINT).orElseThrow();
    }

    static String run(String... lines) {
        return Play.run(game, lines);
    }

    static ISlashBladeState hold(String tag) {
        return game.server(() -> {
            ItemStack blade = new ItemStack(ModItems.MODULAR_SLASHBLADE.get());
            // The parsed tag is put on the stack before it is placed, so its parts are already
            // there when the blade state is read.
            blade.m_41784_().m_128391_(TagParser.m_129359_(tag));
            game.player().m_150109_().m_6836_(game.player().m_150109_().f_35977_, blade);
            return blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
        });
    }

    static LivingEntity entity(String spawned) {
        // The spawn output ends in "#" and the id, so "... #42" gives 42. The strip removes any
        // trailing line break.
        int id = Integer.parseInt(spawned.substring(spawned.indexOf('#') + 1).strip());
        return game.server(() -> (LivingEntity) game.player().m_9236_().m_6815_(id));
    }

    @Test
    void aModularBladeRestsAfterASlashArtWhichLastsUntilAnOrdinaryClickOrIdle() {
        ISlashBladeState state = hold("{\"slashblade/blade\":\"slashblade/katana_blade\"}");
        var player = game.player();
        String art = "released " + ComboStateRegistry.JUDGEMENT_CUT.getId();
        // A full 20-tick charge releases the blade's art and marks the attack kind as a slash art.
        assertTrue(run("charge 20").contains(art));
        assertEquals(CombatBalanceRules.AttackKind.SLASH_ART, CombatBalanceRuntime.kind(player, player));
        // Charging again at once releases NONE, because the blade rests after its art.
        assertTrue(run("charge 20").contains("released " + ComboStateRegistry.NONE.getId()));
        // A performed art is a slash art until an ordinary click, or until the blade goes idle.
        run("attack");
        // An ordinary click turns the kind back to combo.
        assertEquals(CombatBalanceRules.AttackKind.COMBO, CombatBalanceRuntime.kind(player, player));
        // After 20 idle ticks, the art can be charged again.
        assertTrue(run("tick 20", "charge 20").contains(art));
        assertTrue(CombatBalanceRuntime.isSlashArt(player, state));
        // Preparing a combo with NONE acts as the ordinary click and ends the slash-art state.
        CombatBalanceRuntime.prepareCombo(state, player, ComboStateRegistry.NONE.getId());
        assertFalse(CombatBalanceRuntime.isSlashArt(player, state));
    }

    @Test
    void hitsOfMarkedEntitiesAndOfApplyAreInherited() {
        LivingEntity sword = entity(run("spawn zombie"));
        var sources = game.player().m_9236_().m_269111_();
        // Damage from an unmarked zombie isn't inherited; once the zombie is marked, its hits are.
        assertFalse(InheritedCombatDamage.isInherited(sources.m_269104_(sword, game.player())));
        InheritedCombatDamage.mark(sword);
        assertTrue(InheritedCombatDamage.isInherited(sources.m_269104_(sword, game.player())));
        // Inside apply, even the player's own damage counts as inherited; once apply returns, it
        // no longer does.
        assertTrue(InheritedCombatDamage.apply(() -> InheritedCombatDamage.isInherited(sources.m_269075_(game.player()))));
        assertFalse(InheritedCombatDamage.isInherited(sources.m_269075_(game.player())));
        // Inherited damage still isn't technique damage.
        assertFalse(BladeTechniqueHandler.isTechniqueDamage(sources.m_269104_(sword, game.player())));
    }

    @Test
    void aDangakuBladeOpensWithItsSweepAndItsCleaveSmashesNarrowlyBehindArmor() {
        ISlashBladeState state = hold("{\"slashblade/blade\":\"slashblade/nodachi_blade\"}");
        game.server(() -> {
            // Fixing the player at the origin makes the spawns at z = 2 and z = −2 the front and
            // behind spots.
            game.player().m_6034_(0, 0, 0);
            game.player().m_146922_(0F);
            return null;
        });
        LivingEntity front = entity(run("spawn zombie 0 0 2"));
        LivingEntity behind = entity(run("spawn zombie 0 0 -2"));
        // The first attack opens with the sweep, at damage .85 and size 1.18.
        run("attack");
        assertEquals("dangaku_sweep", state.getComboSeq().m_135815_());
        EntitySlashEffect sweep = lastSlash();
        assertEquals(List.of(0.85D, 1.18F), List.of(sweep.getDamage(), sweep.getBaseSize()));
        // Two more attacks, five ticks apart, reach the cleave: lower damage (.55), a larger size
        // (1.55) and smash knockback.
        run("tick 5", "attack", "tick 5", "attack");
        assertEquals("dangaku_cleave", state.getComboSeq().m_135815_());
        EntitySlashEffect cleave = lastSlash();
        assertEquals(List.of(0.55D, 1.55F, KnockBacks.smash), List.of(cleave.getDamage(), cleave.getBaseSize(), cleave.getKnockBack()));
        assertTrue(DangakuStyleCombat.isSlash(state.getComboSeq()));
        // One tick into the cleave, the front zombie hits the player for 10. The player keeps 13.5
        // of 20 health, so 6.5 of the damage gets through.
        run("tick 1", "hurt player 10 " + front.m_19879_());
        assertEquals(13.5F, game.player().m_21223_());
        assertEquals(Vec3.f_82478_, game.player().m_20184_());
        // The cleave hits only the zombie in front; the one behind keeps its full 20.
        assertTrue(front.m_21223_() < 20F);
        assertEquals(20F, behind.m_21223_());
    }

    static EntitySlashEffect lastSlash() {
        // reduce keeps the last element, so the slash effect that comes last in the entity list is
        // returned.
        return game.server(() -> game.player().m_9236_().entities().stream().filter(e -> e instanceof EntitySlashEffect)
                .map(e -> (EntitySlashEffect) e).reduce((a, b) -> b).orElseThrow());
    }

    @Test
    void aFishBladesHitsSplashNowAndThenButNotTwiceWithinTwelveTicks() {
        hold("{\"slashblade/blade\":\"slashblade/fish_blade_standard\"}");
        LivingEntity fish = entity(run("spawn zombie 5 0 5"));
        // Each use of this command is one 0.1 hit exchanged between the zombie and the player.
        String hurt = "hurt " + fish.m_19879_() + " 0.1 " + game.player().m_19879_();
        // Clears any splashes left over from earlier tests.
        splashes();
        // The loop below stops at the first splash. Its tries are 13 ticks apart, so the
        // twelve-tick window has always passed, and it gives up after 60 tries.
        int splashes = 0;
        // One hit in five splashes.
        for (int i = 0; i < 60 && splashes == 0; i++) {
            run(hurt);
            splashes = splashes();
            if (splashes == 0) run("tick 13");
        }
        assertEquals(1, splashes);
        // Twenty hits with no ticks in between all fall within twelve ticks of the splash, so the
        // count must stay at 1.
        for (int i = 0; i < 20; i++) {
            run(hurt);
            splashes += splashes();
        }
        assertEquals(1, splashes);
    }

    /** The fish splashes the level has played since the last look. */
    static int splashes() {
        return game.server(() -> {
            var effects = game.player().m_284548_().effects;
            // Counts the recorded fish-swim sounds, then clears the list so the next call sees
            // only new ones.
            int count = (int) effects.stream().filter(e -> e.equals("sound minecraft:entity.fish.swim")).count();
            effects.clear();
            return count;
        });
    }

    @Test
    void theSuperArtRedirectHandsAnArtThatIsNoFusionArtBackToItsOwnDoArts() {
        // Judgement cut is not a fusion art, so releasing it as a Super art hands back its own end
        // state.
        assertEquals(ComboStateRegistry.JUDGEMENT_CUT_END.getId(), game.server(() -> ProgrammaticFusionHandler.releaseSuper(
                SlashArtsRegistry.JUDGEMENT_CUT.get(), SlashArts.ArtsType.Super, game.player())));
    }

    /** The target's motion after a hit that knockback sets to (.4, .2, -.4), scoped by the mixins as a hit through the slash (or none). */
    static Vec3 push(LivingEntity target, Entity slash) {
        return game.server(() -> {
            // The motion is reset to (0, .3, 0) on every call, so one push doesn't depend on the
            // push before it.
            target.m_20334_(0, .3, 0);
            // enter and exit bracket the hit so it counts as coming through the slash. exit runs
            // in finally so that a throwing hit leaves no scope open.
            if (slash != null) NativeSlashProvenance.enter(slash);
            try {
                HabakiKnockback.melee(game.player(), target, () -> HabakiKnockback.applyImpulse(target, .4, .2, -.4));
            } finally {
                if (slash != null) NativeSlashProvenance.exit();
            }
            return target.m_20184_();
        });
    }

    @Test
    void aReinforcedHabakiStrengthensTheKnockbackOfItsMeleeHitsAndOfTheSlashesItMarked() {
        LivingEntity target = entity(run("spawn zombie 4 0 4"));
        hold(KATANA.formatted("basic"));
        run("attack");
        EntitySlashEffect plain = lastSlash();
        // With a basic habaki held, the knockback comes out exactly as set.
        assertEquals(new Vec3(.4, .2, -.4), push(target, null));
        // With the reinforced habaki held and no slash, the x and z of .4 come out as .6, and y
        // stays at the set .2.
        hold(KATANA.formatted("reinforced"));
        run("attack");
        EntitySlashEffect reinforced = lastSlash();
        // Half the motion kept, the change half again: a slash's hit keeps the target's rise.
        assertTrue(push(target, null).m_82554_(new Vec3(.6, .2, -.6)) < 1e-9);
        // Through the reinforced slash, the target keeps its earlier .3 rise in place of the set
        // .2. The plain slash that follows was marked at its spawn with the basic habaki, so it
        // changes nothing even though the reinforced blade is held.
        assertTrue(push(target, reinforced).m_82554_(new Vec3(.6, .3, -.6)) < 1e-9);
        // A slash marked at its spawn decides, and a target with the native knockback factor is left alone.
        assertEquals(new Vec3(.4, .2, -.4), push(target, plain));
        // A persistent knockback_factor of 1 makes the reinforced habaki leave the target alone.
        game.server(() -> { target.getPersistentData().m_128347_("knockback_factor", 1D); return null; });
        assertEquals(new Vec3(.4, .2, -.4), push(target, null));
    }

    @Test
    void aPrecisionHabakiHalvesTheRankDecayWhileHeldAndInheritedHitsEarnNoRank() {
        ServerPlayer player = game.player();
        for (String habaki : List.of("basic", "precision")) {
            hold(KATANA.formatted(habaki));
            // The rank is reset to 0 and given 100 points before each habaki's run.
            game.server(() -> { rank().setRawRankPoint(0); rank().addRankPoint(player, 100); return null; });
            // The regex pulls the point count out of the "rank NONE (n points)" part of the state
            // output.
            String points = run("tick 20", "state").replaceAll("(?s).*rank NONE \\((\\d+) points\\).*", "$1");
            // Over 20 ticks, a basic habaki loses 20 points and a precision one 10, within a
            // margin of 1.
            assertEquals(habaki.equals("basic") ? 80 : 90, Long.parseLong(points), 1, habaki);
        }
        LivingEntity sword = entity(run("spawn zombie"));
        InheritedCombatDamage.mark(sword);
        // Points from the marked zombie's damage source add nothing.
        game.server(() -> { rank().setRawRankPoint(0); rank().addRankPoint(player.m_9236_().m_269111_().m_269104_(sword, player)); return null; });
        assertEquals(0, rank().getRawRankPoint());
        game.server(() -> { rank().addRankPoint(player.m_9236_().m_269111_().m_269075_(player)); return null; });
        // The player's own attack source adds 30 points to the 0.
        assertEquals(30, rank().getRawRankPoint());
    }
}
