/*
 * Writes a blade profile into an addon folder, boots, and reads the first attribute modifier's
 * amount through PortableProfiles.forBlade on both logical sides. The same file is then rewritten
 * four times with one fault each and both sides are reloaded; the amount must stay 3, so a
 * rejected file leaves the last good profiles in place. A final valid file with amount 4 is picked
 * up by a server reload.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import launcher.Game;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;

class PortableProfilesTest {
    /**
     * One ADDITION modifier of the given amount on minecraft:generic.attack_damage with a fixed
     * modifier id, one move, and effects whose first value is 0.25; each bad case below alters
     * exactly one thing in this shape.
     */
    private static JsonObject valid(double amount) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("id", "minecraft:generic.attack_damage");
        attribute.addProperty("modifierId", "0b5e3a52-9c1f-4a50-8f5d-2f4a3c7b1e01");
        attribute.addProperty("amount", amount);
        attribute.addProperty("operation", "ADDITION");
        JsonArray attributes = new JsonArray();
        attributes.add(attribute);
        return Addons.profile("bt_export_runtime:custom_root", attributes, Addons.moves("slashblade:combo_a1"),
                Addons.effects(0.25, 0, 0, false, 0, 0, 0), null);
    }

    private static double amount(ItemStack stack, LogicalSide side) {
        return PortableProfiles.forBlade(stack, side).modifiers().get(0).modifier().m_22218_();
    }

    @Test
    void badFilesAreRejectedOnBothSidesAndThePreviousProfilesStay() {
        Path addon = Addons.folder();
        Addons.blade(addon, "bt_export_prof", valid(3));
        Game game = Addons.boot(addon);
        ItemStack stack = Addons.stack(game, "bt_export_prof");
        assertEquals(3, amount(stack, LogicalSide.SERVER));
        assertEquals(3, amount(stack, LogicalSide.CLIENT));

        // The four faults: schema set to 2, a move outside the allowed set, drawBonus of 1.0 out
        // of range, and a capabilities array missing its first entry.
        JsonObject wrongSchema = valid(4);
        wrongSchema.addProperty("schema", 2);
        JsonObject unknownMove = valid(4);
        unknownMove.add("moves", Addons.moves("slashblade:judgement_cut"));
        JsonObject outOfRange = valid(4);
        outOfRange.getAsJsonObject("effects").addProperty("drawBonus", 1.0);
        JsonObject wrongCapabilities = valid(4);
        wrongCapabilities.getAsJsonArray("capabilities").remove(0);
        for (JsonObject bad : new JsonObject[]{wrongSchema, unknownMove, outOfRange, wrongCapabilities}) {
            Addons.blade(addon, "bt_export_prof", bad);
            game.server(() -> { game.reloadServer(); return null; });
            game.reloadClient();
            // The bad JSON is the assertion message, so a failure names which fault was wrongly
            // accepted.
            assertEquals(3, amount(stack, LogicalSide.SERVER), bad.toString());
            assertEquals(3, amount(stack, LogicalSide.CLIENT), bad.toString());
        }

        Addons.blade(addon, "bt_export_prof", valid(4));
        game.server(() -> { game.reloadServer(); return null; });
        assertEquals(4, amount(stack, LogicalSide.SERVER));
        // Only the server was reloaded after the good file, so the client side is checked just for
        // still having a profile.
        assertNotNull(PortableProfiles.forBlade(stack, LogicalSide.CLIENT));
    }
}
