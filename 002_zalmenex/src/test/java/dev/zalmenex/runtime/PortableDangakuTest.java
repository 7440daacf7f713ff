/*
 * Boots the game once with two addon blades on the dangaku root profile, one plain and one whose
 * fourth profile argument is an effects object, and checks what each dangaku phase does to slash
 * damage and knockback, slash effect size, hit arcs, damage the player takes and the move from air
 * to ground. Tests reach a phase by writing the combo state directly through phase() instead of
 * playing inputs. The game, blade stack and its state are static and shared, so every test starts
 * from hold(), and a test that equips another stack puts the plain blade back at its end. All
 * world access is wrapped in game.server.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import com.google.gson.JsonArray;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortableDangakuTest {
    /**
     * Booted once in boot() and never rebuilt, so whatever one test leaves in the world or in the
     * combo state is still there for the next, unless hold() or phase() overwrites it.
     */
    static Game game;
    static ItemStack blade;
    static ISlashBladeState state;

    @BeforeAll
    static void boot() {
        Path addon = Addons.folder();
        // The two profiles differ only in the fourth argument: null here, and in the heavy one an
        // effects object with its boolean set, which only the air-chain test equips.
        Addons.blade(addon, "bt_export_dangaku", Addons.profile("bt_export_runtime:dangaku_root",
                new JsonArray(), new JsonArray(), null, null));
        Addons.blade(addon, "bt_export_dangaku_heavy", Addons.profile("bt_export_runtime:dangaku_root",
                new JsonArray(), new JsonArray(), Addons.effects(0, 0, 0, true, 0, 0, 0), null));
        game = Addons.boot(addon);
        blade = Addons.stack(game, "bt_export_dangaku");
        // orElseThrow fails the whole class at boot if the stack has no blade state; phase()
        // writes and slash() reads this one shared state object.
        state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
    }

    @BeforeEach
    void hold() {
        Addons.hold(game, blade);
        // Resets the player before every test: m_21153_ to 20 and m_20256_ to Vec3.f_82478_, the
        // values the damage and motion assertions below start from.
        game.server(() -> {
            game.player().m_21153_(20F);
            game.player().m_20256_(Vec3.f_82478_);
            return null;
        });
    }

    private void phase(String path) {
        game.server(() -> {
            state.setComboSeq(new ResourceLocation("bt_export_runtime", path));
            // Stamping the last action time with the level's current m_46467_ makes the phase read
            // as just begun; the heavy-window test backdates it by 12 to get past tick 11.
            state.setLastActionTime(game.player().m_9236_().m_46467_());
            return null;
        });
    }

    private SlashBladeEvent.DoSlashEvent slash(boolean critical) {
        // Base damage 10 and cancel knockback go in; the runtime's listeners rewrite them on the
        // event object itself, so the caller reads the result from the same instance after
        // posting.
        var event = new SlashBladeEvent.DoSlashEvent(blade, state, game.player(), 0, critical, 10, KnockBacks.cancel);
        game.server(() -> MinecraftForge.EVENT_BUS.post(event));
        return event;
    }

    private Mob zombie(double z) {
        return game.server(() -> {
            // Only z varies: the tests treat 2 as in front of the player, -2 as behind and 7 as
            // out of reach.
            Mob mob = Launcher.ZOMBIE.m_20615_(game.player().m_9236_());
            mob.m_6034_(0, 0, z);
            game.player().m_9236_().m_7967_(mob);
            return mob;
        });
    }

    @Test
    void slashesAreScaledByPhase() {
        // From base 10: cleave gives 5.5 with smash knockback, sweep gives 8.5 and keeps cancel,
        // finish (posted with the critical flag) and spin take their scales from the rule classes,
        // and recovery leaves 10 untouched.
        phase("dangaku_cleave");
        assertEquals(5.5, slash(false).getDamage(), 1e-9);
        assertEquals(KnockBacks.smash, slash(false).getKnockback());
        phase("dangaku_sweep");
        assertEquals(8.5, slash(false).getDamage(), 1e-9);
        assertEquals(KnockBacks.cancel, slash(false).getKnockback());
        phase("dangaku_finish");
        assertEquals(10 * DangakuCircleSlashRules.damageScale(true), slash(true).getDamage(), 1e-9);
        phase("dangaku_spin");
        assertEquals(10 * DangakuSpinRules.damageScale(false), slash(false).getDamage(), 1e-9);
        phase("dangaku_recovery");
        assertEquals(10, slash(false).getDamage(), 1e-9);
    }

    @Test
    void heavySlashesAreDrawnLarger() {
        for (String path : new String[]{"dangaku_cleave", "dangaku_sweep"}) {
            phase(path);
            // A fresh effect is spawned in each phase, so its base size shows what the active
            // phase sets: 1.55 for cleave, 1.18 for sweep.
            EntitySlashEffect slash = game.server(() -> {
                EntitySlashEffect effect = new EntitySlashEffect(EntitySlashEffect.TYPE, game.player().m_9236_());
                effect.setOwner(game.player());
                game.player().m_9236_().m_7967_(effect);
                return effect;
            });
            assertEquals(path.equals("dangaku_cleave") ? 1.55F : 1.18F, slash.getBaseSize());
        }
    }

    @Test
    void heavyHitsOutsideTheFrontArcMiss() {
        phase("dangaku_cleave");
        ServerPlayer player = game.player();
        Mob front = zombie(2), behind = zombie(-2), far = zombie(7);
        // The same 3-point hit from the player's m_269075_ source lands only on the zombie in
        // front; cleave refuses it behind and at 7 out.
        assertTrue(game.server(() -> front.m_6469_(player.m_9236_().m_269111_().m_269075_(player), 3)));
        assertFalse(game.server(() -> behind.m_6469_(player.m_9236_().m_269111_().m_269075_(player), 3)));
        assertFalse(game.server(() -> far.m_6469_(player.m_9236_().m_269111_().m_269075_(player), 3)));
    }

    @Test
    void theHeavyWindowSoftensDamageAndCancelsKnockbackUntilTick11() {
        Mob mob = zombie(2);
        phase("dangaku_cleave");
        // Inside the window a hit of 10 leaves m_21223_ at 13.5 of the 20 set in hold(), so only
        // 6.5 gets through, and motion stays Vec3.f_82478_.
        game.server(() -> game.player().m_6469_(game.player().m_9236_().m_269111_().m_269333_(mob), 10));
        assertEquals(13.5F, game.player().m_21223_(), 1e-4);
        assertEquals(Vec3.f_82478_, game.player().m_20184_());
        // Re-runs the reset so the second hit starts from 20 again.
        hold();
        // Backdating by 12 puts the phase past tick 11, so the same hit of 10 gets through whole
        // and leaves 10.
        game.server(() -> { state.setLastActionTime(game.player().m_9236_().m_46467_() - 12); return null; });
        game.server(() -> game.player().m_6469_(game.player().m_9236_().m_269111_().m_269333_(mob), 10));
        assertEquals(10F, game.player().m_21223_(), 1e-4);
    }

    @Test
    void anAirPhaseThatLandsGoesToItsGroundedRecovery() {
        phase("dangaku_air_first");
        // With no "ground off" here, one tick is enough to move the air phase to its grounded
        // recovery.
        game.tick();
        assertEquals("bt_export_runtime:dangaku_recovery", Addons.combo(blade));
    }

    @Test
    void theAirChainPlayedAloftEndsInACriticalFinisherAndItsTossesLiftOnlyWhatTheyHit() {
        ItemStack heavy = Addons.stack(game, "bt_export_dangaku_heavy");
        Addons.hold(game, heavy);
        Launcher launcher = new Launcher(game, new PrintStream(OutputStream.nullOutputStream()));
        // "ground off" keeps the player aloft and a held left click drives the chain; the first
        // attack must toss only the zombie in front, leaving the one behind at 20 with no vertical
        // motion.
        for (String line : new String[]{"ground off", "tick", "key l_click down"}) launcher.run(line);
        Mob front = zombie(2), behind = zombie(-2);
        launcher.run("attack");
        assertEquals(KnockBacks.toss.vertical, front.m_20184_().f_82480_);
        assertEquals(20F, behind.m_21223_());
        assertEquals(0, behind.m_20184_().f_82480_);
        // The first two zombies are removed so later attacks hit only the fresh foe spawned for
        // the finisher.
        game.server(() -> { front.m_146870_(); behind.m_146870_(); return null; });
        for (String line : new String[]{"tick 5", "attack", "tick 5", "attack", "tick 9"}) launcher.run(line);
        Mob foe = zombie(2);
        launcher.run("attack");
        launcher.run("tick 9");
        launcher.run("key l_click up");
        launcher.run("ground on");
        assertEquals("bt_export_runtime:dangaku_air_finish", Addons.combo(heavy));
        double attack = game.player().m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        // The foe's expected value is 20 minus the player's Attributes.f_22281_ value times the
        // critical circle-slash scale, since the chain ends in its critical finisher.
        assertEquals(20 - attack * DangakuCircleSlashRules.damageScale(true), foe.m_21223_(), 1e-4);
        // Restores the plain blade, because the shared static stack and state are what the other
        // tests expect in hand.
        Addons.hold(game, blade);
    }
}
