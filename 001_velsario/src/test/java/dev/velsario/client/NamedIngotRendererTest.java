/*
 * Boots the game with an extra data pack that defines a named blade with no art. It then gives
 * named ingots and reads what the frame command reports as drawn. One test pulls the baked ingot
 * texture from the texture manager and checks its size and some of its pixels. The other test
 * checks the two fallback textures.
 */
package dev.velsario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.platform.NativeImage;

import dev.velsario.Play;
import dev.velsario.TestGame;

import launcher.Game;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The named ingot's item renderer: the ingot's silhouette filled from its blade's art, and its fallbacks. */
class NamedIngotRendererTest {
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        // A named blade of an add-on whose art isn't there.
        Path addon = Files.createTempDirectory("addon");
        // Only a data file is written, with no assets, so the blade exists but has no art.
        Path definition = addon.resolve("data/artless/slashblade/named_blades/blade.json");
        Files.createDirectories(definition.getParent());
        Files.writeString(definition, "{\"name\": \"artless:blade\", \"properties\": {\"attack\": 4, \"max_damage\": 30, \"combo_root\": \"slashblade:standby\", \"slash_art\": \"slashblade:judgement_cut\"}}");
        game = TestGame.boot(null, addon);
    }

    /** What a frame draws of an ingot given into the emptied first slot. */
    static String frame(String tag) {
        // The slot is emptied first so that the given ingot is the one drawn.
        game.server(() -> { game.player().m_150109_().m_6836_(0, ItemStack.f_41583_); return null; });
        Play.run(game, "give blade_tetra:named_blade_ingot 1" + tag);
        return Play.run(game, "frame");
    }

    @Test
    void theIngotIsFilledWithItsBladesArt() {
        String frame = frame(" {blade_tetra_ingot_source:\"blade_tetra:fox_black\"}");
        // The group captures the id the baked texture was registered under.
        Matcher drawn = Pattern.compile("drawn: entity_translucent (minecraft:dynamic/named_ingot/\\S+) x8").matcher(frame);
        assertTrue(drawn.find(), frame);
        // Casting to DynamicTexture gives access to the baked pixels.
        NativeImage ingot = ((DynamicTexture) Minecraft.m_91087_().m_91097_().get(new ResourceLocation(drawn.group(1)))).pixels();
        assertEquals(32, ingot.m_84982_());
        // The corner pixel lies outside the silhouette and is 0.
        assertEquals(0, ingot.m_84985_(0, 0));
        // The iron outline stays; inside it, the black fox's dark steel.
        int outline = ingot.m_84985_(12, 12), inside = ingot.m_84985_(20, 12);
        // The low byte is one colour channel. The outline must stay light, above 140, while the
        // inside is dark, below 100, and opaque, with 255 in the top byte.
        assertTrue((outline & 255) > 140, Integer.toHexString(outline));
        assertTrue((inside & 255) < 100 && inside >>> 24 == 255, Integer.toHexString(inside));
    }

    @Test
    void anUnboundIngotAndAnArtlessBladeFallBack() {
        // No source tag gives the unknown-ingot texture, and a blade without art gives the iron
        // ingot's texture.
        assertTrue(frame("").contains("drawn: entity_translucent blade_tetra:textures/item/named_blade_ingot_unknown.png x8"));
        assertTrue(frame(" {blade_tetra_ingot_source:\"artless:blade\"}").contains("drawn: entity_translucent minecraft:textures/item/iron_ingot.png x8"));
    }
}
