// Stand-in for the modular-tool mod's MaterialVariantData: a variant template combined with each material it lists.
package se.mickelus.tetra.module.data;

import java.util.Arrays;
import java.util.Map;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import se.mickelus.tetra.effect.ItemEffect;
import se.mickelus.tetra.properties.AttributeHelper;

public class MaterialVariantData extends VariantData {
    /**
     * The materials this template is made in: a material id, or an id ending in {@code /} for
     * every material under that folder (e.g. {@code tetra:named_blade/}).
     */
    public ResourceLocation[] materials = new ResourceLocation[0];
    /** The modifiers scaled by the material's primary, secondary and tertiary stats. */
    public Extract extract = new Extract();

    public static class Extract {
        public Multimap<Attribute, AttributeModifier> primaryAttributes = ArrayListMultimap.create();
        public Multimap<Attribute, AttributeModifier> secondaryAttributes = ArrayListMultimap.create();
        public Multimap<Attribute, AttributeModifier> tertiaryAttributes = ArrayListMultimap.create();
    }

    /**
     * The variant of this template in the material: key = template key + material key; attributes
     * = the template's, the material's and the extracted ones scaled by the material's stats;
     * durability and magic capacity add the material's; effects take the higher level and
     * efficiency of either.
     */
    public VariantData combine(MaterialData material) {
        VariantData result = new VariantData();
        result.key = key + material.key;
        result.category = category;
        result.glyph = glyph;
        result.models = models;
        result.namePriority = namePriority;
        result.prefixPriority = prefixPriority;
        result.tags = tags;
        result.rarity = rarity;
        result.attributes = AttributeHelper.merge(Arrays.asList(attributes, material.attributes,
                AttributeHelper.multiplyModifiers(extract.primaryAttributes, material.primary),
                AttributeHelper.multiplyModifiers(extract.secondaryAttributes, material.secondary),
                AttributeHelper.multiplyModifiers(extract.tertiaryAttributes, material.tertiary)));
        result.tools = tools;
        result.aspects = aspects;
        result.durability = durability + Math.round(material.durability);
        result.magicCapacity = magicCapacity + Math.round(material.magicCapacity);
        EffectData effects = new EffectData();
        effects.levelMap.putAll(this.effects.levelMap);
        effects.efficiencyMap.putAll(this.effects.efficiencyMap);
        if (material.effects != null) {
            for (Map.Entry<ItemEffect, Float> entry : material.effects.levelMap.entrySet())
                effects.levelMap.merge(entry.getKey(), entry.getValue(), Math::max);
            for (Map.Entry<ItemEffect, Float> entry : material.effects.efficiencyMap.entrySet())
                effects.efficiencyMap.merge(entry.getKey(), entry.getValue(), Math::max);
        }
        result.effects = effects;
        return result;
    }
}
