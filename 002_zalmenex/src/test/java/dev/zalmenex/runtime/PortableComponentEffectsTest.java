/*
 * Boots three sealed blades whose profiles carry component effects, then checks each effect
 * through the event or action that triggers it. The effects covered are slash damage and
 * knockback, critical falling attacks, rank points, crouch guarding, the salty-fish splash and
 * reinforced-habaki marking. All tests share the fx blade and its state, and post SlashBlade
 * events directly on the server thread. A test that holds another blade holds the fx blade again
 * at its end, so later tests still act with it.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import com.google.gson.JsonArray;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortableComponentEffectsTest {
    static Game game;
    static ItemStack blade;
    static ISlashBladeState state;

    @BeforeAll
    static void boot() {
        Path addon = Addons.folder();
        // The fx blade: draw bonus 0.25, spirit bonus 0.5 for 40 ticks, heavy pommel, rank divisor
        // 10, guard reduction 0.5 with guard durability 2, plus precisionHabaki and saltyFish.
        Addons.blade(addon, "bt_export_fx", Addons.profile("bt_export_runtime:iaido_root", new JsonArray(),
                new JsonArray(), Addons.effects(0.25, 0.5, 40, true, 10, 0.5, 2, "precisionHabaki", "saltyFish"), null));
        // strong carries only reinforcedHabaki. heavy, below, carries only the heavy pommel and
        // starts from slashblade:standby.
        Addons.blade(addon, "bt_export_strong", Addons.profile("bt_export_runtime:rengeki_root", new JsonArray(),
                new JsonArray(), Addons.effects(0, 0, 0, false, 0, 0, 0, "reinforcedHabaki"), null));
        Addons.blade(addon, "bt_export_heavy", Addons.profile("slashblade:standby", new JsonArray(),
                new JsonArray(), Addons.effects(0, 0, 0, true, 0, 0, 0), null));
        game = Addons.boot(addon);
        blade = Addons.stack(game, "bt_export_fx");
        state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
        Addons.hold(game, blade);
    }

    /**
     * Sets the combo first, since the expected damage differs by combo alone. It then posts a
     * slash with base damage 10 and cancel knockback, and returns the event so the listeners'
     * changes can be read.
     */
    private SlashBladeEvent.DoSlashEvent slash(String combo, boolean critical) {
        state.setComboSeq(new ResourceLocation(combo));
        var event = new SlashBladeEvent.DoSlashEvent(blade, state, game.player(), 0, critical, 10, KnockBacks.cancel);
        game.server(() -> MinecraftForge.EVENT_BUS.post(event));
        return event;
    }

    /**
     * Each call spawns a fresh mob, so no test inherits damage or velocity from another.
     */
    private Mob zombie() {
        return game.server(() -> {
            Mob mob = Launcher.ZOMBIE.m_20615_(game.player().m_9236_());
            mob.m_6034_(0, 0, 2);
            game.player().m_9236_().m_7967_(mob);
            return mob;
        });
    }

    private IConcentrationRank rank() {
        return game.player().getCapability(CapabilityConcentrationRank.RANK_POINT).orElseThrow();
    }

    @Test
    void drawSpiritAndPommelChangeTheSlash() {
        // The iaido draw gets the draw bonus, 10 × 1.25 = 12.5. An ordinary combo_a1 stays at 10.
        assertEquals(12.5, slash("bt_export_runtime:iaido_draw", false).getDamage(), 1e-9);
        assertEquals(10, slash("slashblade:combo_a1", false).getDamage(), 1e-9);
        // A successful slash art switches on the spirit bonus, so the same combo_a1 slash becomes
        // 10 × 1.5 = 15.
        game.server(() -> MinecraftForge.EVENT_BUS.post(new SlashBladeEvent.PerformSlashArtEvent(game.player(), 20,
                state, ComboStateRegistry.JUDGEMENT_CUT.getId(), SlashArts.ArtsType.Success)));
        assertEquals(15, slash("slashblade:combo_a1", false).getDamage(), 1e-9);
        // With the heavy pommel, only a critical slash changes knockback to toss; a normal slash
        // keeps cancel.
        assertEquals(KnockBacks.toss, slash("slashblade:combo_a1", true).getKnockback());
        assertEquals(KnockBacks.cancel, slash("slashblade:combo_a1", false).getKnockback());
    }

    @Test
    void aClickAfterATickOfFallingIsCriticalSoTheHeavyKashiraTossesTheFoe() {
        ItemStack heavy = Addons.stack(game, "bt_export_heavy");
        Addons.hold(game, heavy);
        Launcher launcher = new Launcher(game, new PrintStream(OutputStream.nullOutputStream()));
        Mob grounded = zombie();
        launcher.run("attack");
        // On the ground, the attack hurts the mob but does not toss it.
        assertTrue(grounded.m_21223_() < 20F);
        assertNotEquals(KnockBacks.toss.vertical, grounded.m_20184_().f_82480_);
        game.server(() -> { grounded.m_146870_(); return null; });
        launcher.run("tick 40");
        Mob aloft = zombie();
        // A tick with the ground off makes the click a falling one. The combo becomes
        // aerial_rave_a1, and the mob's vertical velocity equals the toss.
        launcher.run("ground off");
        launcher.run("tick");
        launcher.run("attack");
        launcher.run("ground on");
        assertEquals("slashblade:aerial_rave_a1", Addons.combo(heavy));
        assertEquals(KnockBacks.toss.vertical, aloft.m_20184_().f_82480_);
        Addons.hold(game, blade);
    }

    @Test
    void hitsEarnRankPointsAndPrecisionHabakiHoldsTheRank() {
        Mob mob = zombie();
        game.server(() -> MinecraftForge.EVENT_BUS.post(new SlashBladeEvent.HitEvent(blade, state, mob, game.player())));
        // One hit earns 30 raw rank points with this profile.
        assertEquals(30, rank().getRawRankPoint());
        // The last update is set to the level's m_46467_ value on the server thread, then read
        // back as the starting point.
        long start = game.server(() -> {
            rank().setLastUpdte(game.player().m_9236_().m_46467_());
            return rank().getLastUpdate();
        });
        // Three ticks advance the last update by only one, which is how precisionHabaki holds the
        // rank.
        for (int i = 0; i < 3; i++) game.tick();
        assertEquals(start + 1, rank().getLastUpdate());
    }

    @Test
    void crouchingHalvesDamageAtTheBladesCost() {
        ServerPlayer player = game.player();
        Mob mob = zombie();
        game.server(() -> {
            // Health is set to 20 before a hit of 10 is taken while crouching. setCrouching(false)
            // runs afterwards, so the player is not left crouching for other tests.
            player.setCrouching(true);
            player.m_21153_(20F);
            player.m_6469_(player.m_9236_().m_269111_().m_269333_(mob), 10);
            player.setCrouching(false);
            return null;
        });
        // Guard reduction 0.5 halves the hit, 20 - 10 × 0.5 = 15, and the blade takes the guard
        // durability cost of 2.
        assertEquals(15F, player.m_21223_(), 1e-4);
        assertEquals(2, blade.m_41773_());
    }

    @Test
    void saltyFishSplashesAtMostOnceInTwelveTicks() {
        Mob mob = zombie();
        game.server(() -> {
            // All 60 hits land within one server call with no tick between them, so exactly one
            // splash sound is recorded.
            for (int i = 0; i < 60; i++) mob.m_6469_(game.player().m_9236_().m_269111_().m_269075_(game.player()), 0.1F);
            return null;
        });
        assertEquals(1, game.player().m_284548_().effects.stream().filter(e -> e.equals("sound minecraft:entity.fish.swim")).count());
    }

    @Test
    void reinforcedHabakiMarksSlashesOfOrdinaryCombosWithoutKnockback() {
        ItemStack strong = Addons.stack(game, "bt_export_strong");
        Addons.hold(game, strong);
        strong.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().setComboSeq(ComboStateRegistry.COMBO_A1.getId());
        // Only the cancel knockback gets the reinforced mark; smash does not.
        for (KnockBacks knockback : new KnockBacks[]{KnockBacks.cancel, KnockBacks.smash}) {
            EntitySlashEffect slash = game.server(() -> {
                EntitySlashEffect effect = new EntitySlashEffect(EntitySlashEffect.TYPE, game.player().m_9236_());
                effect.setOwner(game.player());
                effect.setKnockBack(knockback);
                game.player().m_9236_().m_7967_(effect);
                return effect;
            });
            assertEquals(knockback == KnockBacks.cancel, slash.getPersistentData().m_128471_("bt_export_reinforced_slash"));
        }
        assertTrue(PortableHabakiKnockback.ordinaryCombo(new ResourceLocation("bt_export_runtime:sequence_3_combo_a1")));
        assertFalse(PortableHabakiKnockback.ordinaryCombo(new ResourceLocation("bt_export_runtime:sequence_7_combo_a1")));
        Addons.hold(game, blade);
    }
}
