/*
 * Tests awakening through chat commands and the launcher: the ritual preview, the Kyouka test
 * blade, a dormant Akatsuki soul waking on its first kill, and the registration of the soul
 * effects and the afterimage entity. Client checks compare counters the test game keeps, such as
 * tesselator vertices, HUD texts, level sounds and per-frame draw counts, before and after ticks.
 * The camera is switched to third person only for the frames that must show the floating blade,
 * then set back to first person for the steps after.
 */
package dev.velsario.easteregg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import com.mojang.blaze3d.vertex.Tesselator;

import dev.velsario.Play;
import dev.velsario.SoulKit;
import dev.velsario.TestGame;
import dev.velsario.client.awakening.AwakeningVisualController;
import dev.velsario.registry.ModEntities;
import dev.velsario.registry.ModItems;

import launcher.Game;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ritual preview, the Kyouka test blade and a soul's awakening, played through the launcher. */
class AwakeningTest {
    static Game game;

    @BeforeAll
    static void boot() throws IOException {
        game = TestGame.boot(null, SoulKit.models());
    }

    static String run(String line) {
        return Play.run(game, line);
    }

    @Test
    void theRitualPreviewNeedsAnAwakenedSoulAndReplaysItsPresentation() {
        String failed = run("/blade_tetra_ritual_preview");
        // With no awakened soul in hand, the command returns result 0 and an error in chat.
        assertTrue(failed.contains("result 0\nchat: [error] Hold a blade with an awakened soul."), failed);
        assertTrue(run("/blade_tetra_test_kyouka").contains("chat: A Kyouka test blade was given."));
        ItemStack blade = game.player().m_21205_();
        assertEquals(ModItems.MODULAR_SLASHBLADE.get(), blade.m_41720_());
        // The Kyouka blade is inscribed with that soul alone, and it is already active.
        assertEquals("[KYOUKA]", SoulLegacyState.inscribed(blade).toString());
        assertTrue(SoulLegacyState.isActive(blade, SoulLegacyState.Legacy.KYOUKA));
        assertTrue(run("/blade_tetra_ritual_preview").contains("result 1"));
        // The vertex count is taken before the 86 ticks, so the comparison only sees what the
        // presentation drew.
        long drawn = Tesselator.m_85913_().vertices();
        run("tick 86");
        var local = game.clientPlayer();
        assertTrue(AwakeningVisualController.presenting(local));
        assertTrue(Tesselator.m_85913_().vertices() > drawn, "the ritual's effects were drawn");
        // The true-name overlay, and the beats of the ritual.
        assertTrue(game.hud().texts().contains("TRUE NAME REVELATION"), game.hud().texts().toString());
        assertTrue(game.hud().texts().contains("K"));
        // By this tick the level has played exactly 4 sounds, one for each beat counted so far.
        assertEquals(4, ((ClientLevel) local.m_9236_()).sounds.size());
        // Seen from behind, the floating blade itself is drawn in the world pass.
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        run("tick");
        // Draw counts are for the frame the tick just drew, so the key must come from the
        // third-person frame.
        assertTrue(Minecraft.m_91087_().m_91269_().frame().counts().keySet().stream()
                .anyMatch(k -> k.startsWith("slashblade_blend blade_tetra:dynamic/material/world_")), Minecraft.m_91087_().m_91269_().frame().counts().toString());
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // Forty more ticks, 126 in all, bring the presentation to its end.
        run("tick 40");
        assertFalse(AwakeningVisualController.presenting(local));
    }

    @Test
    void aDormantSoulWakesOnItsFirstKillAndIsPresented() {
        ItemStack blade = SoulKit.hold(game, SoulKit.blade("katana_blade", false, SoulLegacyState.Legacy.AKATSUKI));
        run("select " + game.player().m_150109_().f_35977_);
        // The regex keeps only the digits after '#' in the spawn output.
        String zombie = run("spawn zombie").replaceAll("(?s).*#(\\d+).*", "$1");
        assertFalse(SoulLegacyState.isUnlocked(blade, SoulLegacyState.Legacy.AKATSUKI));
        // The player's entity id is passed so the 30 damage counts as the player's kill.
        run("hurt " + zombie + " 30 " + game.player().m_19879_());
        assertFalse(run("entities").contains("#" + zombie + " "));
        assertTrue(SoulLegacyState.isActive(blade, SoulLegacyState.Legacy.AKATSUKI));
        // The blade floats in its woken look: the client's copy was synced before the presentation reached it.
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        // One third-person tick draws the floating blade. The camera is restored before the counts
        // of that frame are read.
        run("tick");
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        assertTrue(Minecraft.m_91087_().m_91269_().frame().counts().keySet().stream()
                .anyMatch(k -> k.contains("/world_") && k.contains(".akatsuki_")), Minecraft.m_91087_().m_91269_().frame().counts().toString());
        ResourceLocation soul = new ResourceLocation("blade_tetra", "akatsuki");
        assertTrue(game.server(() -> game.player().m_8960_().m_135996_(game.server().m_129889_().m_136041_(soul)).m_8193_()));
        // The first kill gives one Akatsuki soul fragment.
        assertTrue(game.player().m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == ModItems.AKATSUKI_SOUL_FRAGMENT.get()));
        // Five ticks let the presentation reach the client.
        run("tick 5");
        assertTrue(AwakeningVisualController.presenting(game.clientPlayer()));
        // A second kill wakes nothing more.
        run("hurt " + run("spawn zombie").replaceAll("(?s).*#(\\d+).*", "$1") + " 30 " + game.player().m_19879_());
        // Still exactly one fragment after the second kill.
        assertEquals(1, game.player().m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == ModItems.AKATSUKI_SOUL_FRAGMENT.get()).count());
    }

    @Test
    void theSoulsEffectsAndTheAfterimageAreRegistered() {
        assertTrue(ForgeRegistries.MOB_EFFECTS.containsKey(new ResourceLocation("blade_tetra", "water_mirror_armor")));
        assertTrue(ForgeRegistries.MOB_EFFECTS.containsKey(new ResourceLocation("blade_tetra", "thunder_armor")));
        assertEquals(ModEntities.KYOUKA_AFTERIMAGE.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("blade_tetra", "kyouka_afterimage")));
    }
}
