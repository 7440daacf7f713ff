// Stand-in for Minecraft's MobEffects: the vanilla effects the mod names, registered under their field names
// (the callers name them only by field).
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect f_19597_ = register("f_19597_", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19608_ = register("f_19608_", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19592_ = register("f_19592_", MobEffectCategory.BENEFICIAL);

    private static MobEffect register(String path, MobEffectCategory category) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        MobEffect existing = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (existing != null) return existing;
        // Every effect here is white and has no modifiers, unlike Minecraft's effects, which each
        // have their own colour.
        MobEffect effect = new MobEffect(category, 0xFFFFFF) {};
        ForgeRegistries.MOB_EFFECTS.register(id, effect);
        return effect;
    }
}
