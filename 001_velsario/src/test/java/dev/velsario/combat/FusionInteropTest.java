/*
 * Writes two sealed blades as data into a temporary add-on folder, boots the game with it, and
 * uses ProgrammaticFusionHandler.charge to check whether a held sealed blade fuses. The profile
 * for bt_export_pair carries a fusion section and the one for bt_export_single carries none, so
 * only the pair should fuse. The test then sends a rival resolver by IMC under the same message
 * key and posts the process event on blade_tetra's own bus. The pair must still fuse afterwards.
 */
package dev.velsario.combat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.velsario.TestGame;
import dev.zalmenex.runtime.PortableCapabilityCatalog;

import launcher.Game;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** bt_export_runtime's fusion profiles reach ProgrammaticFusionHandler by IMC, as two sealed add-ons show. */
class FusionInteropTest {
    static Game game;

    @BeforeAll
    static void boot() throws IOException {
        Path addon = Files.createTempDirectory("addon");
        // Release and response both name judgement cut.
        JsonObject fusion = new JsonObject();
        fusion.addProperty("releaseAbility", "slashblade:judgement_cut");
        fusion.addProperty("responseAbility", "slashblade:judgement_cut");
        sealed(addon, "bt_export_pair", fusion, false);
        sealed(addon, "bt_export_single", null, false);
        game = TestGame.boot(null, addon);
    }

    /** A sealed blade as an export leaves it: its battle profile (with a reinforced habaki or none) and its named-blade definition. */
    static void sealed(Path addon, String ns, JsonObject fusion, boolean reinforced) throws IOException {
        // The profile and the named-blade definition both name this combo root.
        String root = "bt_export_runtime:rengeki_root";
        JsonObject profile = new JsonObject();
        // Schema 1, with empty attribute and move lists.
        profile.addProperty("schema", 1);
        profile.add("attributes", new JsonArray());
        profile.add("moves", new JsonArray());
        if (fusion != null) profile.add("fusion", fusion);
        // The reinforced case sets every other effect to 0 or false and turns on only
        // reinforcedHabaki. Both calls here pass false.
        if (reinforced) {
            JsonObject effects = new JsonObject();
            for (String none : List.of("drawBonus", "spiritBonus", "spiritTicks", "rankDivisor", "guardReduction", "guardDurability"))
                effects.addProperty(none, 0);
            effects.addProperty("heavyPommel", false);
            effects.addProperty("reinforcedHabaki", true);
            profile.add("effects", effects);
        }
        profile.addProperty("comboRoot", root);
        // The capability list comes from the runtime's catalog for this shape. Only the reinforced
        // flag and whether a fusion is present vary; every other argument is false or 0.
        JsonArray capabilities = new JsonArray();
        PortableCapabilityCatalog.forShape(root, false, 0, false, false, false, false, false, false, reinforced, false,
                fusion != null).forEach(capabilities::add);
        profile.add("capabilities", capabilities);
        // The same profile is written under both data and assets, at
        // blade_export/sealed_blade.json in the namespace.
        for (String side : List.of("data", "assets")) {
            Path file = addon.resolve(side + "/" + ns + "/blade_export/sealed_blade.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, profile.toString());
        }
        Path definition = addon.resolve("data/" + ns + "/slashblade/named_blades/sealed_blade.json");
        Files.createDirectories(definition.getParent());
        // The definition's slash art is programmatic_fusion, so a charged release goes through the
        // fusion handler.
        Files.writeString(definition, "{\"name\": \"" + ns + ":sealed_blade\", \"properties\": {\"attack\": 5, "
                + "\"max_damage\": 40, \"combo_root\": \"" + root + "\", \"slash_art\": \"bt_export_runtime:programmatic_fusion\"}}");
    }

    /** Whether a charge release of the held sealed blade starts a fusion, which runs the native release. */
    static boolean fuses(String ns) {
        // The blade is built from the named-blade registry entry ns:sealed_blade and placed in the
        // held slot.
        return game.server(() -> {
            ItemStack blade = game.server().m_206579_().m_175515_(SlashBladeDefinition.REGISTRY_KEY)
                    .m_7745_(new ResourceLocation(ns, "sealed_blade")).getBlade();
            game.player().m_150109_().m_6836_(game.player().m_150109_().f_35977_, blade);
            // A one-element array lets the lambda record whether the native release ran. That
            // release returns NONE's id.
            boolean[] ran = {false};
            ProgrammaticFusionHandler.charge(blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow(), game.player(), 20,
                    () -> { ran[0] = true; return ComboStateRegistry.NONE.getId(); });
            return ran[0];
        });
    }

    @Test
    void theRuntimesProfilesDecideFusionAndNoOtherSenderReplacesThem() {
        assertTrue(fuses("bt_export_pair"));
        assertFalse(fuses("bt_export_single"));
        // A resolver from anyone but bt_export_runtime is ignored.
        Function<ItemStack, List<ResourceLocation>> none = stack -> List.of();
        // This resolver finds no profiles for any stack, so the pair would stop fusing if it took
        // over.
        InterModComms.sendTo("blade_tetra", "sealed_fusion_profiles_v1", () -> none);
        ModContainer bladeTetra = game.loader().containers().stream()
                .filter(container -> container.getModId().equals("blade_tetra")).findFirst().orElseThrow();
        // Posting the process event on blade_tetra's own bus makes it handle the queued message
        // now.
        bladeTetra.bus().post(new InterModProcessEvent(bladeTetra));
        // The pair still fuses, so the resolver from the test's sender was not used.
        assertTrue(fuses("bt_export_pair"));
    }
}
