// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types the mod checks.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private DamageTypes() {}

    /** A player's own direct hit. */
    public static final ResourceKey<DamageType> f_268464_ =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", "player_attack"));
}
