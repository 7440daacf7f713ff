// Stand-in for the blade mod's RenderDefinition: a named blade's model, texture, effect colour and carry type,
// as JSON {"model", "texture", "effect_color", "effect_color_inverse", "standby_render_type"}.
package mods.flammpfeil.slashblade.registry.slashblade;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import mods.flammpfeil.slashblade.client.renderer.CarryType;

import net.minecraft.resources.ResourceLocation;

public record RenderDefinition(ResourceLocation modelName, ResourceLocation textureName, int effectColor,
                               boolean effectColorInverse, CarryType standbyRenderType) {
    private static final Codec<CarryType> CARRY_TYPE = Codec.STRING.comapFlatMap(
            name -> {
                try {
                    return DataResult.success(CarryType.valueOf(name));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(() -> "Unknown carry type: " + name);
                }
            },
            CarryType::name);

    public static final Codec<RenderDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            EnchantmentDefinition.ID.fieldOf("model").forGetter(RenderDefinition::modelName),
            EnchantmentDefinition.ID.fieldOf("texture").forGetter(RenderDefinition::textureName),
            Codec.INT.optionalFieldOf("effect_color", 0x3333FF).forGetter(RenderDefinition::effectColor),
            Codec.BOOL.optionalFieldOf("effect_color_inverse", false).forGetter(RenderDefinition::effectColorInverse),
            CARRY_TYPE.optionalFieldOf("standby_render_type", CarryType.DEFAULT).forGetter(RenderDefinition::standbyRenderType)
    ).apply(instance, RenderDefinition::new));

    public static final class Builder {
        private ResourceLocation modelName;
        private ResourceLocation textureName;
        private int effectColor = 0x3333FF;
        private boolean effectColorInverse;
        private CarryType standbyRenderType = CarryType.DEFAULT;

        private Builder() {}

        public static Builder newInstance() { return new Builder(); }

        public Builder modelName(ResourceLocation value) { modelName = value; return this; }
        public Builder textureName(ResourceLocation value) { textureName = value; return this; }
        public Builder effectColor(int value) { effectColor = value; return this; }
        public Builder effectColorInverse(boolean value) { effectColorInverse = value; return this; }
        public Builder standbyRenderType(CarryType value) { standbyRenderType = value; return this; }

        public RenderDefinition build() {
            return new RenderDefinition(modelName, textureName, effectColor, effectColorInverse, standbyRenderType);
        }
    }
}
