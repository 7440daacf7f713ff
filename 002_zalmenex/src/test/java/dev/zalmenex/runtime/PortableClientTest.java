/*
 * Boots one game with a fused sealed blade, a backplate texture and a frame model, then holds the
 * blade. It checks what the client shows: the tooltip text and the draw calls of one rendered
 * frame. Both tests read the same held blade.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import launcher.Game;
import launcher.Launcher;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortableClientTest {
    static Game game;
    /**
     * Created at class load, before boot() runs, so the folder already exists when blade() writes
     * into it.
     */
    static Path addon = Addons.folder();

    @BeforeAll
    static void boot() {
        JsonObject fusion = Addons.judgementCuts();
        Addons.blade(addon, "bt_export_art", Addons.profile("bt_export_runtime:rengeki_root", new JsonArray(),
                new JsonArray(), null, fusion));
        // The frame output names this texture path, and the second test looks for it.
        Addons.write(addon.resolve("assets/bt_export_art/model/sealed_backplate.png"), "png");
        // A four-vertex model with a base group of one triangle and a portrait group of one quad.
        Addons.write(addon.resolve("assets/bt_export_art/model/sealed_backplate_frame.obj"),
                "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\ng base\nf 1 2 3\ng portrait\nf 1 2 3 4\n");
        game = Addons.boot(addon);
        Addons.hold(game, Addons.stack(game, "bt_export_art"));
    }

    @Test
    void theTooltipNamesTheFusionAndAddsTheLore() {
        List<String> lines = game.clientPlayer().m_21205_().m_41651_(game.clientPlayer(), TooltipFlag.f_256752_)
                .stream().map(Component::getString).toList();
        // The name and lore come from the lang file. The middle line comes from the fusion's
        // release and response abilities.
        assertEquals(List.of("Sealed", "SA: Judgement cut + Judgement cut", "Forged by the sea"), lines);
    }

    @Test
    void theSealedBackplateReplacesTheDurabilityPass() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Launcher(game, new PrintStream(out, true)).run("frame");
        String frame = out.toString();
        // The whole frame is passed as the failure message, so a failed check shows every draw
        // line.
        assertTrue(frame.contains("drawn: sealed_blade_backplate slashblade:textures/item/durability.png x3"), frame);
        assertTrue(frame.contains("drawn: sealed_blade_backplate bt_export_art:model/sealed_backplate.png x6"), frame);
        assertTrue(frame.contains("drawn: entity_cutout slashblade:model/blade.png x6"), frame);
    }
}
