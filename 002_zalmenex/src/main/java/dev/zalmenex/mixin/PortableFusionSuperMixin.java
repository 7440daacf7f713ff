/*
 * Replaces the doArts call inside SuperSlashArts' release lambda with the engine's releaseSuper,
 * so the engine supplies the combo that a super-art release produces.
 */
package dev.zalmenex.mixin;

import dev.zalmenex.runtime.PortableFusion;

import mods.flammpfeil.slashblade.ability.SuperSlashArts;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = SuperSlashArts.class, remap = false)
public abstract class PortableFusionSuperMixin {
    /**
     * The target is the lambda method's exact name, so any change to that name in SuperSlashArts
     * stops this redirect from matching.
     */
    @Redirect(method = "lambda$releaseSSA$6", at = @At(value = "INVOKE",
            target = "Lmods/flammpfeil/slashblade/slasharts/SlashArts;doArts(Lmods/flammpfeil/slashblade/slasharts/SlashArts$ArtsType;Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/resources/ResourceLocation;"))
    private static ResourceLocation zalmeNex$fusionSuper(
            SlashArts art, SlashArts.ArtsType type, LivingEntity user) {
        // The art, type and user are passed through unchanged; the engine decides whether doArts
        // runs at all.
        return PortableFusion.ENGINE.releaseSuper(art, type, user);
    }
}
