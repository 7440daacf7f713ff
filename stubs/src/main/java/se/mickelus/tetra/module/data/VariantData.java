// Stand-in for the modular-tool mod's VariantData: one variant of a module, with its display fields and stats.
package se.mickelus.tetra.module.data;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Rarity;

public class VariantData {
    /** The variant key, e.g. {@code katana_blade/amethyst}, stored under {@code <module>_material}. */
    public String key;
    public String category = "misc";
    public GlyphData glyph = new GlyphData();
    public ResourceLocation[] models = new ResourceLocation[0];
    public int namePriority;
    public int prefixPriority;
    public String[] tags = new String[0];
    public Rarity rarity = Rarity.COMMON;

    public Multimap<Attribute, AttributeModifier> attributes = ArrayListMultimap.create();
    public ToolData tools = new ToolData();
    public EffectData effects = new EffectData();
    public AspectData aspects = new AspectData();
    public int durability;
    public int magicCapacity;
}
