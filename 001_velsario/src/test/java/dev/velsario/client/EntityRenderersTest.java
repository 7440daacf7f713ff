/*
 * Switches the production smoke checks on, boots a game and captures what the boot writes to
 * standard error. It then checks the blade_tetra entity renderers by rendering entities into a
 * buffer that records nothing but vertex alphas. Before the boot, it runs the client smoke check
 * at a menu screen and keeps the failure message that check throws. Later, the renderer smoke
 * check gets a copy of the renderer map with one entry removed, to show how it fails.
 */
package dev.velsario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.velsario.TestGame;
import dev.velsario.registry.ModEntities;

import launcher.Game;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The entity renderers blade_tetra registers, and the production smoke checks that look for them. */
class EntityRenderersTest {
    static Game game;
    /**
     * Collects standard error only while the game boots; the smoke checks' pass lines are read
     * from it.
     */
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * The message of the client check's failure, caught before the boot.
     */
    static String clientFailure;

    @BeforeAll
    static void boot() throws Exception {
        // Set before the boot so the checks run during it.
        System.setProperty("blade_tetra.productionSmoke", "true");
        // A client at its menu before the renderers were checked fails its check.
        Minecraft.m_91087_().m_91152_(new Screen(Component.m_237113_("menu")) {});
        clientFailure = assertThrows(IllegalStateException.class,
                () -> ProductionClientSmoke.onClientTick(new TickEvent.ClientTickEvent(TickEvent.Phase.END))).getMessage();
        // The menu is cleared again so the boot starts without it.
        Minecraft.m_91087_().m_91152_(null);
        PrintStream err = System.err;
        // Autoflush puts each printed line into LOG at once. The old stream is restored in finally
        // even if the boot throws.
        System.setErr(new PrintStream(LOG, true));
        try {
            game = TestGame.boot(null);
        } finally {
            System.setErr(err);
        }
    }

    /** The alpha of each vertex that the renderer registered for the entity's type draws. */
    @SuppressWarnings("unchecked")
    static List<Float> alphas(Entity entity) {
        List<Float> alphas = new ArrayList<>();
        // Every render type gets the same sink, which keeps only the alpha, so the list holds one
        // value per vertex drawn and stays empty when nothing is drawn. Partial tick, yaw and
        // light are fixed in the call below, so only the entity's age changes the result.
        MultiBufferSource buffers = type -> (x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) -> alphas.add(a);
        ((EntityRenderer<Entity>) game.entityRenderers().get(entity.m_6095_())).m_7392_(entity, 0F, 0F, new PoseStack(), buffers, 0xF000F0);
        return alphas;
    }

    @Test
    void theKyoukaAfterimageFadesInAndOutAsAWaterEchoAndRetiredMikageTypesDrawNothing() {
        Entity echo = game.server(() -> ModEntities.KYOUKA_AFTERIMAGE.get().m_20615_(game.player().m_9236_()));
        // Faint as it appears, full at its middle, half with three ticks left, gone after sixty.
        List<Float> opacities = new ArrayList<>();
        // Ages 0, 30 and 57 are the start, the middle and three ticks before sixty. The brightest
        // vertex stands for the echo's opacity at each age.
        for (int age : new int[]{0, 30, 57}) {
            echo.f_19797_ = age;
            opacities.add(alphas(echo).stream().max(Float::compare).orElseThrow());
        }
        // Rounding to the nearest fiftieth lets the alphas match .18, .72 and .5 without exact
        // float equality; for example, .7213 × 50 rounds to 36, and 36 / 50 = .72.
        assertEquals(List.of(.18F, .72F, .5F), opacities.stream().map(a -> Math.round(a * 50) / 50F).toList());
        echo.f_19797_ = 60;
        assertTrue(alphas(echo).isEmpty());
        // Each retired type is spawned and rendered, and its id labels the assertion if something
        // is drawn.
        for (var retired : ModEntities.RETIRED_MIKAGE)
            assertTrue(alphas(game.server(() -> retired.get().m_20615_(game.player().m_9236_()))).isEmpty(), retired.getId().toString());
    }

    @Test
    void theSmokeChecksLogTheirPassOnBootAndFailWhenARendererIsMissing() {
        // The boot log must hold both the renderer pass, with its count of two, and the client
        // pass.
        assertTrue(LOG.toString().contains("BLADE_TETRA_PRODUCTION_RENDERERS_PASS: 2 actual entity renderers"), LOG.toString());
        assertTrue(LOG.toString().contains("BLADE_TETRA_PRODUCTION_CLIENT_PASS"), LOG.toString());
        assertTrue(clientFailure.startsWith("BLADE_TETRA_PRODUCTION_CLIENT_FAIL"), clientFailure);
        // The copy lets sword_aura_drive be removed without touching the game's own map.
        var renderers = new HashMap<>(game.entityRenderers());
        renderers.remove(ModEntities.SWORD_AURA_DRIVE.get());
        // The check throws and names the type that has no renderer.
        assertEquals("BLADE_TETRA_PRODUCTION_RENDERERS_FAIL: blade_tetra:sword_aura_drive has no client renderer", assertThrows(
                IllegalStateException.class, () -> ProductionRendererSmoke.verifyRealRendererMap(new EntityRenderersEvent.AddLayers(renderers))).getMessage());
    }
}
