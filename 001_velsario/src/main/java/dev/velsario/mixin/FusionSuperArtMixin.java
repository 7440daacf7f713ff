/*
 * Replaces one call in the blade mod's super-art release so that the doArts call there goes
 * through ProgrammaticFusionHandler, and the handler's result is used in its place.
 */
package dev.velsario.mixin;

import dev.velsario.combat.ProgrammaticFusionHandler;

import mods.flammpfeil.slashblade.ability.SuperSlashArts;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * With remap off, the lambda name and the call descriptor must match the blade mod's class exactly
 * as written.
 */
@Mixin(value = SuperSlashArts.class, remap = false)
public abstract class FusionSuperArtMixin {
    /**
     * Sends the art's doArts call inside the releaseSSA lambda through the fusion handler: a
     * fusion art starts a super fusion, any other art runs its doArts unchanged.
     */
    @Redirect(method = "lambda$releaseSSA$6", at = @At(value = "INVOKE",
            target = "Lmods/flammpfeil/slashblade/slasharts/SlashArts;doArts(Lmods/flammpfeil/slashblade/slasharts/SlashArts$ArtsType;Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/resources/ResourceLocation;"))
    private static ResourceLocation velsaRio$fusionSuper(SlashArts art, SlashArts.ArtsType type, LivingEntity user) {
        // The redirect receives the call's receiver first, then its arguments. Whatever
        // releaseSuper returns is what the lambda sees as doArts' result.
        return ProgrammaticFusionHandler.releaseSuper(art, type, user);
    }
}
