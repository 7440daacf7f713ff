package dev.velsario.combat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/** Damage dealt by a blade technique rather than by a hit of the blade itself. */
public final class BladeTechniqueHandler {
    /** The damage type that blade techniques deal. */
    static final ResourceKey<DamageType> TECHNIQUE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("blade_tetra", "technique"));

    private BladeTechniqueHandler() {
    }

    public static boolean isTechniqueDamage(DamageSource source) {
        return source != null && source.m_276093_(TECHNIQUE);
    }
}
