/*
 * Tests the Akatsuki soul on a shared game. Before each test a fresh player reference is taken, an
 * Akatsuki blade is put in hand and a spiral sword is set orbiting. The first test banks blood
 * through aerial cleave landings, checks the health cost, maximum health, reach and damage, and
 * then returns the blood with an upperslash. The second test releases the blood thread and checks
 * rooting, an execution, the tint, pulse damage, rank burn, arrow catching, and the break when the
 * owner is hurt. move forces a combo state through SoulKit.enter. hit reports how much health a
 * foe actually lost from a player-sourced hit.
 */
package dev.velsario.easteregg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import dev.velsario.Play;
import dev.velsario.SoulKit;
import dev.velsario.TestGame;
import dev.velsario.easteregg.SoulLegacyState.Legacy;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Akatsuki's blood reserve and its blood thread, with executions and the blood-moon tint. */
class AkatsukiTest {
    static Game game;
    /**
     * Runs the input lines, built by SoulKit.quiet on the shared game.
     */
    static Launcher launcher;
    /**
     * Refreshed before each test by holdWithAnOrbitingSword.
     */
    ServerPlayer player;

    @BeforeAll
    static void boot() throws IOException {
        game = TestGame.boot(null);
        launcher = SoulKit.quiet(game);
    }

    /** An Akatsuki blade in hand, with a spiral sword circling the player. */
    @BeforeEach
    void holdWithAnOrbitingSword() {
        player = game.player();
        SoulKit.hold(game, SoulKit.blade("katana_blade", true, Legacy.AKATSUKI));
        SoulKit.orbit(game);
    }

    void move(ResourceLocation combo) {
        SoulKit.enter(game, launcher, combo);
    }

    float hit(SoulKit.Foe foe, float amount) {
        float before = foe.m_21223_();
        game.server(() -> foe.m_6469_(player.m_269291_().m_269075_(player), amount));
        // Measured as health before minus health after, so any bonus the blood adds shows up in
        // the result.
        return before - foe.m_21223_();
    }

    @Test
    void cleaveLandingsBankBloodThatCostsHealthAndStrengthensAndAnUpperslashReturnsIt() {
        // A click with use, sneak and back held aloft cleaves; the cleave lands once the player is on the ground.
        for (String line : new String[]{"key r_click", "key sneak", "key back", "ground off", "attack", "ground on"}) launcher.run(line);
        // The keys are released before ticking so the held keys do not start another move during
        // the landing.
        for (String key : new String[]{"r_click", "sneak", "back"}) launcher.run("key " + key + " up");
        launcher.run("tick 12");
        assertEquals(ComboStateRegistry.AERIAL_CLEAVE_LANDING.getId(),
                player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().getComboSeq());
        // One bank holds back 10 percent of 20 health, which is 2.
        assertEquals(18F, player.m_21223_());
        // The client's copy of the blade shows a third of the blade coated, and the blood flowing in.
        var local = game.clientPlayer();
        assertEquals(1 / 3F, AkatsukiBloodBlade.visibleFraction(local, local.m_21205_()), 1.0E-6);
        assertFalse(AkatsukiBloodBlade.flow(local, local.m_21205_(), 0).returning());
        assertTrue(Play.run(game, "frame").contains("drawn: akatsuki_blood x"), "the coat is drawn on the blade in hand");
        // A landing without a cleave before it banks nothing.
        move(ComboStateRegistry.AERIAL_CLEAVE_LANDING.getId());
        assertEquals(18F, player.m_21223_());
        move(ComboStateRegistry.AERIAL_CLEAVE.getId());
        move(ComboStateRegistry.AERIAL_CLEAVE_LANDING.getId());
        move(ComboStateRegistry.AERIAL_CLEAVE.getId());
        move(ComboStateRegistry.AERIAL_CLEAVE_LANDING.getId());
        // 10, 25 then 45 percent of the 20 health is held back: 2, 3 and 4 paid.
        assertEquals(11F, player.m_21223_());
        // Maximum health falls with current health, to 20 minus 2, 3 and 4.
        assertEquals(11F, player.m_21233_(), 1.0E-4);
        assertTrue(AkatsukiBloodBlade.full(player));
        assertEquals(2.25, AkatsukiBloodBlade.extraReach(player), 1.0E-6);
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 2);
        // A 10-point hit takes 13.5 health while the reserve is full, which is 1.35 times the hit.
        assertEquals(13.5F, hit(foe, 10), 1.0E-4);
        move(ComboStateRegistry.UPPERSLASH.getId());
        assertEquals(20F, player.m_21223_());
        assertEquals(20F, player.m_21233_());
        assertEquals(0.0, AkatsukiBloodBlade.extraReach(player));
        // After the upperslash returns the blood, the same 10-point hit takes exactly 10 again.
        assertEquals(10F, hit(SoulKit.foe(game, 0, 0, 2), 10), 1.0E-4);
    }

    @Test
    void theBloodThreadBindsBurnsRankPulsesExecutesCatchesArrowsAndBreaksWhenTheOwnerIsHurt() {
        SoulKit.Foe[] foes = SoulKit.releaseThread(game, launcher);
        // releaseThread returns the foe kept bound at index 0 and the foe to be executed at index
        // 1.
        SoulKit.Foe bound = foes[0], weak = foes[1];
        IConcentrationRank rank = player.getCapability(CapabilityConcentrationRank.RANK_POINT).orElseThrow();
        // Movement speed is 0 until the threads gather; 12 ticks later it is above zero.
        assertEquals(0.0, player.m_21133_(Attributes.f_22279_), "rooted while the threads gather");
        launcher.run("tick 12");
        assertTrue(player.m_21133_(Attributes.f_22279_) > 0);
        // The weak foe is finished outright and turns to mist; that opens the blood-moon domain.
        assertFalse(weak.m_6084_());
        assertTrue(AkatsukiExecution.executing(player));
        assertTrue(((ClientLevel) game.clientPlayer().m_9236_()).sounds.contains("sound minecraft:f_11913_"));
        // The bind count is read before the 16 ticks, so only draws made since then count.
        int binds = Minecraft.m_91087_().m_91385_().binds();
        launcher.run("tick 16");
        assertTrue(Minecraft.m_91087_().m_91385_().binds() > binds, "the blood-moon tint is drawn");
        // Two pulses of 40% of the attack have struck the bound foe, and 6 rank points burn each tick.
        float attack = AwakenedAttackScaling.attack(player);
        // Two pulses of 0.4 times the attack come off 20 health. For example, an attack of 10
        // would leave 12.
        assertEquals(20F - 2 * 0.4F * attack, bound.m_21223_(), 1.0E-4);
        long now = player.m_9236_().m_46467_();
        // The rank must be below 600 less 16 ticks at 6 points, that is 504.
        assertTrue(rank.getRankPoint(now) < 600 - 16 * 6, String.valueOf(rank.getRankPoint(now)));
        // A hostile arrow aimed at the owner is caught by a bound sword, for 30 rank points.
        long before = rank.getRankPoint(now);
        // An anonymous subclass is made because AbstractArrow is abstract. Its owner is the bound
        // foe, so the arrow comes from a hostile.
        AbstractArrow arrow = new AbstractArrow(new EntityType<AbstractArrow>("minecraft:arrow", null, 0.5F, 0.5F), player.m_9236_()) {};
        arrow.m_5602_(bound);
        ProjectileImpactEvent impact = new ProjectileImpactEvent(arrow, new EntityHitResult(player));
        game.server(() -> MinecraftForge.EVENT_BUS.post(impact));
        // The impact skips the player, and the owner gains exactly 30 rank points.
        assertEquals(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY, impact.getImpactResult());
        assertTrue(arrow.m_213877_());
        assertEquals(before + 30, rank.getRankPoint(now));
        launcher.run("hurt player 1");
        assertFalse(AkatsukiBloodTendrils.active(player));
        // A 1-point hurt breaks the thread and leaves the blade's combo in PIERCING_END.
        assertEquals(ComboStateRegistry.PIERCING_END.getId(), player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().getComboSeq());
    }
}
