/*
 * Registers one beneficial mob effect, water_mirror_armor, under blade_tetra through a deferred
 * register.
 */
package dev.velsario.kyouka;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WaterMirrorEffect extends MobEffect {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
        ForgeRegistries.MOB_EFFECTS, "blade_tetra");
    public static final RegistryObject<MobEffect> ARMOR = EFFECTS.register(
        "water_mirror_armor", WaterMirrorEffect::new);

    /**
     * Instances come only from the registry supplier; 0x91D9EF is the effect colour.
     */
    private WaterMirrorEffect() { super(MobEffectCategory.BENEFICIAL, 0x91D9EF); }
}
