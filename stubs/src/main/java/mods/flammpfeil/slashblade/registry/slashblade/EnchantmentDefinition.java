// Stand-in for the blade mod's EnchantmentDefinition: an enchantment id and level of a named blade, as JSON {"id", "lvl"}.
package mods.flammpfeil.slashblade.registry.slashblade;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;

public record EnchantmentDefinition(ResourceLocation enchantmentID, int enchantmentLevel) {
    /** A resource location as its "namespace:path" text. */
    static final Codec<ResourceLocation> ID = Codec.STRING.comapFlatMap(
            text -> {
                ResourceLocation id = ResourceLocation.m_135820_(text);
                return id == null ? DataResult.error(() -> "Not a valid resource location: " + text) : DataResult.success(id);
            },
            ResourceLocation::toString);

    public static final Codec<EnchantmentDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ID.fieldOf("id").forGetter(EnchantmentDefinition::enchantmentID),
            Codec.INT.fieldOf("lvl").forGetter(EnchantmentDefinition::enchantmentLevel)
    ).apply(instance, EnchantmentDefinition::new));
}
