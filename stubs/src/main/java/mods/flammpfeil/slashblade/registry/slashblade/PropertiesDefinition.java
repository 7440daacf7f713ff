// Stand-in for the blade mod's PropertiesDefinition: a named blade's attack, durability, combo root, slash art, sword
// types, unbreakability and special effects, as JSON {"attack", "max_damage", "combo_root", "slash_art", "sealed",
// "bewitched", "unbreakable", "special_effects"} (the keys SlashBladeDefinition.fromJson reads under "properties").
package mods.flammpfeil.slashblade.registry.slashblade;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.item.SwordType;

import net.minecraft.resources.ResourceLocation;

public record PropertiesDefinition(float baseAttackModifier, int maxDamage, ResourceLocation rootComboState,
                                   ResourceLocation slashArtsType, List<SwordType> defaultSwordType, boolean unbreakable,
                                   List<ResourceLocation> specialEffects) {
    public PropertiesDefinition {
        defaultSwordType = List.copyOf(defaultSwordType);
        specialEffects = List.copyOf(specialEffects);
    }

    public static final Codec<PropertiesDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("attack").forGetter(PropertiesDefinition::baseAttackModifier),
            Codec.INT.fieldOf("max_damage").forGetter(PropertiesDefinition::maxDamage),
            EnchantmentDefinition.ID.fieldOf("combo_root").forGetter(PropertiesDefinition::rootComboState),
            EnchantmentDefinition.ID.fieldOf("slash_art").forGetter(PropertiesDefinition::slashArtsType),
            Codec.BOOL.optionalFieldOf("sealed", false).forGetter(p -> p.defaultSwordType.contains(SwordType.SEALED)),
            Codec.BOOL.optionalFieldOf("bewitched", false).forGetter(p -> p.defaultSwordType.contains(SwordType.BEWITCHED)),
            Codec.BOOL.optionalFieldOf("unbreakable", false).forGetter(PropertiesDefinition::unbreakable),
            EnchantmentDefinition.ID.listOf().optionalFieldOf("special_effects", List.of())
                    .forGetter(PropertiesDefinition::specialEffects)
    ).apply(instance, (attack, maxDamage, combo, slashArt, sealed, bewitched, unbreakable, effects) ->
            new PropertiesDefinition(attack, maxDamage, combo, slashArt, types(bewitched, sealed), unbreakable, effects)));

    /** Bewitched first, then sealed. */
    private static List<SwordType> types(boolean bewitched, boolean sealed) {
        List<SwordType> types = new ArrayList<>(2);
        if (bewitched) types.add(SwordType.BEWITCHED);
        if (sealed) types.add(SwordType.SEALED);
        return types;
    }

    public static final class Builder {
        private float baseAttackModifier = 4.0F;
        private int maxDamage = 40;
        private ResourceLocation rootComboState;
        private ResourceLocation slashArtsType;
        private List<SwordType> defaultSwordType = List.of();
        private boolean unbreakable;
        private final List<ResourceLocation> specialEffects = new ArrayList<>();

        private Builder() {}

        public static Builder newInstance() { return new Builder(); }

        public Builder baseAttackModifier(float value) { baseAttackModifier = value; return this; }
        public Builder maxDamage(int value) { maxDamage = value; return this; }
        public Builder rootComboState(ResourceLocation value) { rootComboState = value; return this; }
        public Builder slashArtsType(ResourceLocation value) { slashArtsType = value; return this; }
        public Builder defaultSwordType(List<SwordType> value) { defaultSwordType = List.copyOf(value); return this; }
        public Builder setUnbreakable(boolean value) { unbreakable = value; return this; }
        public Builder addSpecialEffect(ResourceLocation effect) { specialEffects.add(effect); return this; }

        public PropertiesDefinition build() {
            return new PropertiesDefinition(baseAttackModifier, maxDamage, rootComboState, slashArtsType, defaultSwordType,
                    unbreakable, specialEffects);
        }
    }
}
