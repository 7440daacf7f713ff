/*
 * Builds sealed-blade add-on folders on disk, boots a game with them, and reads blades back out of
 * that game. profile() assembles the sealed profile JSON and derives its capability list from the
 * shape of that data, with effects(), moves() and judgementCuts() supplying the optional parts.
 * blade() writes the profile to both the data and asset trees, beside a named-blade definition and
 * a lang file. Tests then boot with the folder, fetch the blade with stack(), give it to the
 * player with hold() and read its combo with combo().
 */
package dev.zalmenex.runtime;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import launcher.Game;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Sealed add-ons written to a folder, as an export leaves them, and a game booted with them. */
final class Addons {
    /**
     * Only static helpers; no instances.
     */
    private Addons() {}

    static Path folder() {
        try {
            return Files.createTempDirectory("addon");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(Path file, String text) {
        try {
            // Parent folders are created first, so deep paths need no setup. An existing file is
            // overwritten.
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A profile with the capabilities its data implies. */
    static JsonObject profile(String comboRoot, JsonArray attributes, JsonArray moves, JsonObject effects,
                              JsonObject fusion) {
        JsonObject root = new JsonObject();
        root.addProperty("schema", 1);
        root.add("attributes", attributes);
        root.add("moves", moves);
        // effects and fusion may be null and are then left out of the JSON. attributes and moves
        // must be non-null arrays, because isEmpty() and size() are called on them below.
        if (effects != null) root.add("effects", effects);
        if (fusion != null) root.add("fusion", fusion);
        root.addProperty("comboRoot", comboRoot);
        JsonArray capabilities = new JsonArray();
        // The capability list is computed from the data just written: non-empty attributes, the
        // number of moves, positive drawBonus, spiritBonus, rankDivisor and guardReduction, a true
        // heavyPommel or flag, and a present fusion. The five core keys are read without has(), so
        // a non-null effects object must carry them, as effects() always does. Example:
        // effects(0.25, 0.5, 40, true, 10, 0.5, 2, "precisionHabaki", "saltyFish") turns on every
        // effect except reinforcedHabaki.
        PortableCapabilityCatalog.forShape(comboRoot, !attributes.isEmpty(), moves.size(),
                effects != null && effects.get("drawBonus").getAsDouble() > 0,
                effects != null && effects.get("spiritBonus").getAsDouble() > 0,
                effects != null && effects.get("heavyPommel").getAsBoolean(),
                effects != null && effects.get("rankDivisor").getAsInt() > 0,
                effects != null && effects.get("guardReduction").getAsDouble() > 0,
                effects != null && effects.has("precisionHabaki") && effects.get("precisionHabaki").getAsBoolean(),
                effects != null && effects.has("reinforcedHabaki") && effects.get("reinforcedHabaki").getAsBoolean(),
                effects != null && effects.has("saltyFish") && effects.get("saltyFish").getAsBoolean(),
                fusion != null).forEach(capabilities::add);
        root.add("capabilities", capabilities);
        return root;
    }

    /** A fusion of two judgement cuts, released then answered. */
    static JsonObject judgementCuts() {
        // Both halves name the same ability, so the tooltip in PortableClientTest shows "Judgement
        // cut + Judgement cut".
        JsonObject fusion = new JsonObject();
        fusion.addProperty("releaseAbility", "slashblade:judgement_cut");
        fusion.addProperty("responseAbility", "slashblade:judgement_cut");
        return fusion;
    }

    static JsonObject effects(double draw, double spirit, int spiritTicks, boolean heavy, int rank, double guard,
                              int guardDurability, String... flags) {
        JsonObject effects = new JsonObject();
        effects.addProperty("drawBonus", draw);
        effects.addProperty("spiritBonus", spirit);
        effects.addProperty("spiritTicks", spiritTicks);
        effects.addProperty("heavyPommel", heavy);
        effects.addProperty("rankDivisor", rank);
        effects.addProperty("guardReduction", guard);
        effects.addProperty("guardDurability", guardDurability);
        // Each extra flag becomes a key set to true. A flag that is not passed is simply absent,
        // which profile() reads as false through its has() checks.
        for (String flag : flags) effects.addProperty(flag, true);
        return effects;
    }

    static JsonArray moves(String... actions) {
        JsonArray moves = new JsonArray();
        for (String action : actions) {
            JsonObject move = new JsonObject();
            move.addProperty("action", action);
            // Every move gets the same 2-tick minimum. PortableCombosTest relies on it: a click
            // before any tick keeps the current move, and a click after tick 3 advances it.
            move.addProperty("minimumTicks", 2);
            moves.add(move);
        }
        return moves;
    }

    /** Writes the sealed blade of namespace ns: its profile, its named-blade definition and its lore. */
    static void blade(Path folder, String ns, JsonObject profile) {
        // Both sides read the profile: the server from data, the client from assets.
        write(folder.resolve("data/" + ns + "/blade_export/sealed_blade.json"), profile.toString());
        write(folder.resolve("assets/" + ns + "/blade_export/sealed_blade.json"), profile.toString());
        JsonObject properties = new JsonObject();
        properties.addProperty("attack", 5);
        properties.addProperty("max_damage", 40);
        properties.addProperty("combo_root", profile.get("comboRoot").getAsString());
        // A profile with a fusion gets the fusion dispatcher as its slash art; without one, the
        // blade uses the plain judgement cut.
        properties.addProperty("slash_art", profile.has("fusion")
                ? SealedFusionSources.DISPATCHER.toString() : "slashblade:judgement_cut");
        JsonObject definition = new JsonObject();
        definition.addProperty("name", ns + ":sealed_blade");
        definition.add("properties", properties);
        // The definition is stored under ns:sealed_blade, the exact key that stack() looks up.
        write(folder.resolve("data/" + ns + "/slashblade/named_blades/sealed_blade.json"), definition.toString());
        write(folder.resolve("assets/" + ns + "/lang/en_us.json"),
                "{\"item." + ns + ".sealed_blade\": \"Sealed\", \"item." + ns + ".sealed_blade.lore\": \"Forged by the sea\"}");
    }

    /**
     * Every call boots a separate game from the given folders. List.of rejects a null folder with
     * a NullPointerException.
     */
    static Game boot(Path... addons) { return Game.boot(List.of(addons)); }

    /** The sealed blade of namespace ns, as /bladeseal would give it. */
    static ItemStack stack(Game game, String ns) {
        // Runs on the server thread through game.server and builds the blade from the
        // SlashBladeDefinition registered as ns:sealed_blade.
        return game.server(() -> game.server().m_206579_().m_175515_(SlashBladeDefinition.REGISTRY_KEY)
                .m_7745_(new ResourceLocation(ns, "sealed_blade")).getBlade());
    }

    static void hold(Game game, ItemStack stack) {
        // The stack is written at index 0 and f_35977_ is set to 0 on the server thread.
        // syncClient() follows, so client-side reads such as the tooltip see the same stack.
        game.server(() -> {
            game.player().m_150109_().m_6836_(0, stack);
            game.player().m_150109_().f_35977_ = 0;
            return null;
        });
        game.syncClient();
    }

    static String combo(ItemStack stack) {
        // orElseThrow fails at once when the stack has no BLADESTATE. The combo id becomes text
        // such as bt_export_runtime:sequence_0_combo_b1 for direct comparison.
        return String.valueOf(stack.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().getComboSeq());
    }
}
