/*
 * Checks that a sealed profile's attribute list replaces the main-hand modifiers of an intact
 * blade, and that a broken blade no longer carries them. The profile holds one attribute.
 * Modifiers are read on the server thread before and after setBroken(true) on the same stack.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import launcher.Game;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class PortableBladeRuntimeTest {
    @Test
    void theProfileReplacesMainHandModifiersOfUnbrokenBlades() {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("id", "minecraft:generic.movement_speed");
        attribute.addProperty("modifierId", "6f7c54c4-59d4-4d7a-9a34-3c6a8e0c2b11");
        attribute.addProperty("amount", 0.1);
        attribute.addProperty("operation", "MULTIPLY_TOTAL");
        JsonArray attributes = new JsonArray();
        attributes.add(attribute);
        Path addon = Addons.folder();
        Addons.blade(addon, "bt_export_attr", Addons.profile("bt_export_runtime:rengeki_root", attributes,
                new JsonArray(), null, null));
        Game game = Addons.boot(addon);
        ItemStack stack = Addons.stack(game, "bt_export_attr");

        var main = game.server(() -> stack.getAttributeModifiers(EquipmentSlot.MAINHAND));
        // Exactly one entry means the profile's modifier replaced the blade's own main-hand
        // modifiers rather than joining them.
        assertEquals(1, main.size());
        AttributeModifier modifier = main.get(Attributes.f_22279_).iterator().next();
        assertEquals(0.1, modifier.m_22218_());
        assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, modifier.m_22217_());

        // The state changes on the same stack, so the second read sees the broken flag.
        stack.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().setBroken(true);
        var broken = game.server(() -> stack.getAttributeModifiers(EquipmentSlot.MAINHAND));
        // Once the blade is broken, one modifier remains under f_22281_ and the profile's f_22279_
        // modifier is gone.
        assertEquals(1, broken.get(Attributes.f_22281_).size());
        assertEquals(0, broken.get(Attributes.f_22279_).size());
    }
}
