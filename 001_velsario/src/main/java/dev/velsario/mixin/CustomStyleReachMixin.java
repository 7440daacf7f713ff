/*
 * Replaces the resolved SlashBlade melee reach with the custom-length reach plus any blood-blade
 * extra reach.
 */
package dev.velsario.mixin;

import dev.velsario.customstyle.CustomBladeLength;
import dev.velsario.easteregg.AkatsukiBloodBlade;

import mods.flammpfeil.slashblade.util.TargetSelector;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TargetSelector.class, remap = false)
public abstract class CustomStyleReachMixin {

    @Inject(method = "getResolvedReach", at = @At("RETURN"), cancellable = true)
    private static void customLength(LivingEntity user, CallbackInfoReturnable<Double> callback) {
        // The original reach goes to CustomBladeLength, and the blood-blade extra is added to
        // whatever it returns: 4.0 from it plus an extra of 1.5 gives 5.5.
        callback.setReturnValue(CustomBladeLength.resolvedMeleeReach(
                user, callback.getReturnValue())
                + AkatsukiBloodBlade.extraReach(user));
    }
}
