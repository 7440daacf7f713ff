/*
 * Redirects the velocity call inside knockback under either of two method names. Each redirect may
 * fail to apply, because require is 0, but they share a group with min 1, so at least one must
 * apply. Since a redirect replaces the call, HabakiKnockback is left to set the target's motion.
 */
package dev.velsario.mixin;

import dev.velsario.combat.HabakiKnockback;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Passes the velocity that knockback sets through HabakiKnockback, which strengthens it for the
 * target of a reinforced hit. The named and the production names are both tried; one must match.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class HabakiKnockbackMixin {
    /**
     * This variant matches the readable method and call names.
     */
    @Redirect(method = "knockback(DDD)V", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;setDeltaMovement(DDD)V"))
    @Group(name = "velsaRio$knockback", min = 1)
    private void velsaRio$impulseNamed(LivingEntity target, double x, double y, double z) {
        // The original velocity call does not run, so skipping the set in applyImpulse would
        // cancel the knockback.
        HabakiKnockback.applyImpulse(target, x, y, z);
    }

    /**
     * Remapping is off, so the production names must be listed here on their own.
     */
    @Redirect(method = "m_147240_(DDD)V", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_20334_(DDD)V"))
    @Group(name = "velsaRio$knockback")
    private void velsaRio$impulseProduction(LivingEntity target, double x, double y, double z) {
        HabakiKnockback.applyImpulse(target, x, y, z);
    }
}
