/*
 * Exercises, without a game world, the pure helpers that the forging and storage mixins call: the
 * stats a named-blade material takes from its source attack, the durability habaki variants add,
 * and the compact form a saved modular blade stack is stored in. Each test feeds plain values or
 * parsed tags into the static helpers and compares the output with fixed numbers.
 */
package dev.velsario.forging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velsario.storage.BladeStackStorage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

import org.junit.jupiter.api.Test;

import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.data.MaterialVariantData;
import se.mickelus.tetra.module.data.VariantData;

/** The logic that the forging and storage mixins call. */
class ForgingLogicTest {
    @Test
    void namedMaterialsScaleWithTheSourceAttack() {
        NamedMaterialStats stats = NamedMaterialStats.of(20);
        assertEquals(812, stats.durability());
        assertEquals(132, stats.capacity());
        assertEquals(3, stats.integrityCost());
        assertEquals(7, stats.integrityGain());
        // A NaN attack still yields a durability of 120, so a missing source attack leaves the
        // material usable.
        assertEquals(120, NamedMaterialStats.of(Double.NaN).durability());
        // The hammer level steps from 3 to 4 at an attack of 12.
        assertEquals(4, NamedMaterialStats.requiredHammerLevel(12));
        assertEquals(3, NamedMaterialStats.requiredHammerLevel(11.9));
    }

    @Test
    void habakiVariantsGainSaturatingDurability() {
        MaterialVariantData template = new MaterialVariantData();
        MaterialData material = new MaterialData();
        material.durability = 1500;
        material.magicCapacity = 100;
        VariantData result = new VariantData();
        template.key = "basic_habaki/";
        // The same material is used for every key, so only the key prefix picks the habaki rule.
        HabakiMaterialStats.apply(template, material, result);
        assertEquals(50, result.durability);
        result = new VariantData();
        template.key = "precision_habaki/";
        HabakiMaterialStats.apply(template, material, result);
        assertEquals(33, result.durability);
        assertEquals(15, result.magicCapacity);
        result = new VariantData();
        template.key = "katana_blade/";
        HabakiMaterialStats.apply(template, material, result);
        // A key outside the habaki variants adds no durability.
        assertEquals(0, result.durability);
    }

    @Test
    void aSavedModularBladeRoundTripsThroughItsCompactTag() throws Exception {
        CompoundTag saved = TagParser.m_129359_("{id:\"blade_tetra:modular_slashblade\",Count:1b,tag:{"
                + "bladeState:{translationKey:\"item.blade_tetra.modular_slashblade\",isBroken:0b,lastActionTime:40L},"
                + "\"slashblade/blade\":\"slashblade/katana_blade\",\"slashblade/katana_blade_material\":\"katana_blade/iron\","
                + "blade_tetra_selected_soul:2,other:\"kept\"},"
                + "ForgeCaps:{Parent:{translationKey:\"item.blade_tetra.modular_slashblade\",isBroken:0b,lastActionTime:41L}}}");
        CompoundTag encoded = BladeStackStorage.encode(saved);
        // The encoded tag differs from the saved one and holds the storage key under tag.
        assertNotEquals(saved, encoded);
        assertTrue(encoded.m_128469_("tag").m_128441_(BladeStackStorage.KEY));
        // Encoding is idempotent: encoding an encoded tag returns it unchanged.
        assertEquals(encoded, BladeStackStorage.encode(encoded));
        // Decoding restores the exact saved tag, including fields such as other:"kept" and the
        // ForgeCaps entry.
        assertEquals(saved, BladeStackStorage.decode(encoded));
        CompoundTag other = TagParser.m_129359_("{id:\"minecraft:stick\",Count:1b,tag:{bladeState:{}}}");
        // Stacks that are not modular blades pass through encode unchanged, even with a bladeState
        // tag.
        assertEquals(other, BladeStackStorage.encode(other));
    }
}
