// Stand-in for the modular-tool mod's MaterialData: a material's key, stat multipliers, effects and features.
package se.mickelus.tetra.module.data;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import se.mickelus.tetra.module.schematic.OutcomeMaterial;

public class MaterialData {
    /** Appended to a material variant's key, e.g. {@code katana_blade/} + {@code amethyst}. */
    public String key;
    public String category = "misc";

    public float primary;
    public float secondary;
    public float tertiary;
    public float durability;
    public float magicCapacity;
    public int integrityCost;
    public int integrityGain;
    public int toolLevel;
    public float toolEfficiency;

    public Multimap<Attribute, AttributeModifier> attributes = ArrayListMultimap.create();
    public EffectData effects = new EffectData();
    public String[] features = new String[0];
    /** The item the material is made of. */
    public OutcomeMaterial material;

    /** A copy of this material; its fields can be set without touching this one (they share values). */
    public MaterialData shallowCopy() {
        MaterialData copy = new MaterialData();
        copy.key = key;
        copy.category = category;
        copy.primary = primary;
        copy.secondary = secondary;
        copy.tertiary = tertiary;
        copy.durability = durability;
        copy.magicCapacity = magicCapacity;
        copy.integrityCost = integrityCost;
        copy.integrityGain = integrityGain;
        copy.toolLevel = toolLevel;
        copy.toolEfficiency = toolEfficiency;
        copy.attributes = attributes;
        copy.effects = effects;
        copy.features = features;
        copy.material = material;
        return copy;
    }
}
