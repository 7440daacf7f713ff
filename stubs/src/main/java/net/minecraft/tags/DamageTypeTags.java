// Stand-in for Minecraft's DamageTypeTags (the tags that the project reads).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /** bypasses_armor */
    public static final TagKey<DamageType> f_268490_ =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_armor"));

    /** bypasses_invulnerability and bypasses_effects: hits that no protection may soften */
    public static final TagKey<DamageType> f_268738_ =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_invulnerability"));
    public static final TagKey<DamageType> f_268437_ =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_effects"));

    private DamageTypeTags() {}
}
