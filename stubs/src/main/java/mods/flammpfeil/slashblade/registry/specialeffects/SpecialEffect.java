// Stand-in for the blade mod's SpecialEffect: a registered special effect a blade can carry.
package mods.flammpfeil.slashblade.registry.specialeffects;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SpecialEffect {
    public static final ResourceKey<Registry<SpecialEffect>> REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("slashblade", "special_effect"));
}
