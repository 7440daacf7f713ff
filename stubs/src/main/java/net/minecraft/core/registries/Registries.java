// Stand-in for Minecraft's Registries: the keys of the registries the project names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * Only six registry keys are defined here; Minecraft's real Registries class holds many more.
 */
public final class Registries {
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.m_135788_(new ResourceLocation("item"));
    public static final ResourceKey<Registry<Attribute>> f_256728_ = ResourceKey.m_135788_(new ResourceLocation("attribute"));
    public static final ResourceKey<Registry<MobEffect>> f_256929_ = ResourceKey.m_135788_(new ResourceLocation("mob_effect"));
    public static final ResourceKey<Registry<net.minecraft.world.level.Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final ResourceKey<Registry<net.minecraft.world.entity.EntityType<?>>> f_256939_ = ResourceKey.m_135788_(new ResourceLocation("entity_type"));
    public static final ResourceKey<Registry<DamageType>> f_268580_ = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    private Registries() {}
}
