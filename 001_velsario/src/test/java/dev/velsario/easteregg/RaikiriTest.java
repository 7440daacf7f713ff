/*
 * Drives Raikiri's soul skills in one booted game that every test shares. Each test holds a
 * freshly awakened katana and puts the blade into a combo state, either directly or through held
 * keys. It then advances ticks and reads foe health, rank points, effects, an attribute and the
 * client's draw records. Damage is checked against SCALE, which is one twelfth of the player's 5.5
 * attack: attack/6 is 2 × SCALE ≈ 0.917, and three shares of attack/12 are 3 × SCALE = 1.375.
 * Because the game is shared, the per-test setup clears foes, waits and equips a new blade before
 * anything is measured.
 */
package dev.velsario.easteregg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import dev.velsario.SoulKit;
import dev.velsario.TestGame;
import dev.velsario.client.AwakenedBladeVfxClient;
import dev.velsario.easteregg.SoulLegacyState.Legacy;
import dev.velsario.network.AwakenedBladeVfxPacket;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Raikiri's thunder armor, its delayed lightning, its planted swords and their needle bursts. */
class RaikiriTest {
    /**
     * Booted once in boot() and shared by every test, so whatever a test leaves on the player or
     * in the world is still there when the next one starts.
     */
    static Game game;
    static Launcher launcher;
    ServerPlayer player;
    /**
     * The current player's concentration-rank capability, looked up again after each equip; costs
     * and upkeep are read from it through points().
     */
    IConcentrationRank rank;
    /** Soul damages scale by the player's attack over 12: its own 1 and the held amethyst katana's 4.5. */
    static final float SCALE = 5.5F / 12F;

    @BeforeAll
    static void boot() throws IOException {
        game = TestGame.boot(null);
        // Every command string in the tests (keys, ticks, rain, ground) goes through this
        // launcher.
        launcher = SoulKit.quiet(game);
    }

    @BeforeEach
    void holdRaikiri() {
        player = game.player();
        // Runs on the server thread, as every world change here does; the foes the tests spawn
        // stand at fixed coordinates around this same origin.
        game.server(() -> { player.m_6034_(0, 0, 0); return null; });
        SoulKit.clearFoes(game);
        launcher.run("tick 60");
        // An awakened katana_blade carrying only the Raikiri legacy is put in hand for each test.
        SoulKit.hold(game, SoulKit.blade("katana_blade", true, Legacy.RAIKIRI));
        // The held blade's attack reaches the player as it ticks.
        launcher.run("tick");
        // orElseThrow makes a missing capability fail the setup, so no test starts without it.
        rank = player.getCapability(CapabilityConcentrationRank.RANK_POINT).orElseThrow();
    }

    /** The blade enters a move, and the slash it makes has had its tick before any foe is near. */
    void enter(ResourceLocation combo) {
        game.server(() -> {
            // Sets the blade state's combo sequence straight away, skipping the key input path
            // that the second test exercises.
            player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().updateComboSeq(player, combo);
            return null;
        });
        // Foes are spawned only after this tick, so the entering slash itself never hits them; the
        // damage the tests measure comes from the later effects alone.
        launcher.run("tick");
    }

    /** The types of the soul effects the client holds to draw (read from its private queue). */
    static List<Integer> shown() throws ReflectiveOperationException {
        // EFFECTS is a private static field, so a rename makes the lookup throw
        // NoSuchFieldException; get(null) reads it with no instance, and its value must be
        // iterable.
        Field queue = AwakenedBladeVfxClient.class.getDeclaredField("EFFECTS");
        queue.setAccessible(true);
        List<Integer> types = new ArrayList<>();
        for (Object effect : (Iterable<?>) queue.get(null)) {
            // Each queued element keeps its packet in a private field named data, which is looked
            // up on that element's runtime class; every element must therefore have such a field.
            Field data = effect.getClass().getDeclaredField("data");
            data.setAccessible(true);
            types.add(((AwakenedBladeVfxPacket) data.get(effect)).type());
        }
        return types;
    }

    long points() {
        // getRankPoint is given the level time from m_46467_, so each reading belongs to the tick
        // on which it is taken.
        return rank.getRankPoint(player.m_9236_().m_46467_());
    }

    @Test
    void aRapidSlashWithSneakForwardAndUseStartsThunderArmorThatDischargesChainsInRainAndFades() {
        // Sneak, forward and use are pressed before the move is entered and stay held until they
        // are released with "up" further on.
        for (String key : new String[]{"sneak", "forward", "r_click"}) launcher.run("key " + key);
        enter(ComboStateRegistry.RAPID_SLASH.getId());
        // Before any points are added, the armor refuses and only the action-bar line appears;
        // messages keeps earlier lines, so contains checks only that the line was sent at some
        // point.
        assertTrue(player.messages.contains("[action bar] Thunder armor needs more concentration."));
        launcher.run("tick 30");
        game.server(() -> { rank.addRankPoint(player, 1400); return null; });
        // before is read after the 1400 points are added, so the checks below measure only what
        // the armor takes: 61 when it rises and at least 30 more as upkeep.
        long before = points();
        enter(ComboStateRegistry.RAPID_SLASH.getId());
        assertTrue(player.messages.contains("[action bar] Thunder armor crackles to life."));
        assertTrue(player.m_21023_(RaikiriThunderArmorEffect.ARMOR.get()));
        // While the armor lasts, the attribute read through f_22279_ goes from its base of 0.1 to
        // 0.12; the end of the test checks that it returns to 0.1.
        assertEquals(0.12, player.m_21133_(Attributes.f_22279_), 1.0E-6);
        assertEquals(before - 61, points());
        for (String key : new String[]{"sneak", "forward", "r_click"}) launcher.run("key " + key + " up");
        // The rapid slash has carried the player on.
        launcher.run("tick 7");
        // Rain is switched on before the foes appear: the near foe at 3.5 blocks is struck
        // directly, and the far one at 6.2 blocks is reached only by the chain carried through the
        // rain.
        launcher.run("rain on");
        SoulKit.Foe near = SoulKit.foe(game, 0, 0, -3.5), far = SoulKit.foe(game, 0, 0, -6.2);
        launcher.run("tick 20");
        // attack/6 on the foe in reach, attack/12 chained on through the rain; 30 rank points of upkeep.
        assertEquals(20F - 2 * SCALE, near.m_21223_(), 1.0E-4);
        assertEquals(20F - SCALE, far.m_21223_(), 1.0E-4);
        // Only an upper bound is checked; the current value doubles as the failure message.
        assertTrue(points() <= before - 61 - 30, String.valueOf(points()));
        // Reads the client's last frame, whose draw counts must include at least one key starting
        // with lightning.
        assertTrue(Minecraft.m_91087_().m_91269_().frame().counts().keySet().stream().anyMatch(k -> k.startsWith("lightning")),
                "the armor's arcs are drawn on the client");
        // After 140 more ticks the armor must have worn off with no further call, and the
        // attribute must be back at 0.1.
        launcher.run("tick 140");
        assertFalse(player.m_21023_(RaikiriThunderArmorEffect.ARMOR.get()));
        assertTrue(player.messages.contains("[action bar] Thunder armor fades."));
        assertEquals(0.1, player.m_21133_(Attributes.f_22279_), 1.0E-6);
    }

    @Test
    void aClickWithSneakForwardAndUseHeldEntersTheRapidSlashThatRaisesThunderArmor() {
        // Points are added first, so the rapid slash reached by clicking can raise the armor
        // straight away.
        game.server(() -> { rank.addRankPoint(player, 1400); return null; });
        for (String key : new String[]{"sneak", "forward", "r_click"}) launcher.run("key " + key);
        // An attack made while those three keys are held must select RAPID_SLASH; the armor then
        // needs one tick to appear.
        launcher.run("attack");
        assertEquals(ComboStateRegistry.RAPID_SLASH.getId(),
                player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().getComboSeq());
        launcher.run("tick");
        // The keys are released only after the tick that raised the armor, and the effect must
        // still be present afterwards.
        for (String key : new String[]{"sneak", "forward", "r_click"}) launcher.run("key " + key + " up");
        assertTrue(player.m_21023_(RaikiriThunderArmorEffect.ARMOR.get()));
    }

    @Test
    void lightningFallsAfterADelayAlongThePathThatTheRapidSlashCarriesThePlayer() {
        // Rank is set to zero so the armor cannot rise; any damage the foe takes then comes from
        // the delayed lightning alone.
        game.server(() -> { rank.setRawRankPoint(0); return null; });
        for (String key : new String[]{"sneak", "forward", "r_click"}) launcher.run("key " + key);
        launcher.run("attack");
        for (String key : new String[]{"sneak", "forward", "r_click"}) launcher.run("key " + key + " up");
        // Ahead of the player, on the rapid slash's path.
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 2);
        launcher.run("tick 8");
        // After eight ticks the foe is still at 20, which shows that the strike is delayed rather
        // than immediate.
        assertEquals(20F, foe.m_21223_());
        launcher.run("tick 25");
        // Each foe may take 3 × attack/12 from one trail.
        assertEquals(20F - 3 * SCALE, foe.m_21223_(), 1.0E-4);
    }

    @Test
    void anAerialCleaveLandingPlantsASwordThatDischargesAndARapidSlashPastItBurstsIntoNeedles() throws ReflectiveOperationException {
        // Ground is switched off so the aerial cleave can be entered in the air, then back on for
        // the landing that plants the sword.
        launcher.run("ground off");
        enter(ComboStateRegistry.AERIAL_CLEAVE.getId());
        launcher.run("ground on");
        enter(ComboStateRegistry.AERIAL_CLEAVE_LANDING.getId());
        // Spawned after the landing, so only the planted sword's discharge reaches it: 20 − 1.375
        // = 18.625 after 20 ticks.
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, -2.8);
        launcher.run("tick 20");
        // A discharge round shares 3 × attack/12 among its targets.
        assertEquals(20F - 3 * SCALE, foe.m_21223_(), 1.0E-4);
        enter(ComboStateRegistry.RAPID_SLASH.getId());
        // health is read after the rapid slash's own tick, so the drop over the next 4 ticks
        // belongs to the needle burst.
        float health = foe.m_21223_();
        launcher.run("tick 4");
        assertTrue(foe.m_21223_() < health, "the needles struck");
        // shown() reads the client queue again for the message, so the failure text lists the
        // types present at that moment.
        assertTrue(shown().contains(AwakenedBladeVfxPacket.RESONANCE), "the sword's resonance shows: " + shown());
        // The needles must also leave the f_19597_ effect on the foe.
        assertTrue(foe.m_21023_(MobEffects.f_19597_));
    }
}
