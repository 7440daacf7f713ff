/*
 * Wraps LivingEntity knockback so that PortableHabakiKnockback.beforeKnockback runs at its start
 * and afterKnockback runs at each normal return. Each hook is declared for both the named and the
 * production method name, and the groups require at least one of each pair to apply.
 */
package dev.zalmenex.mixin;

import dev.zalmenex.runtime.PortableHabakiKnockback;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class PortableHabakiLivingMixin {
    // Named and production method names are grouped so that exactly one of each pair must apply.
    @Inject(method = "knockback(DDD)V", at = @At("HEAD"), require = 0)
    @Group(name = "zalmeNex$beginKnockback", min = 1)
    private void zalmeNex$beginNamed(double strength, double x, double z, CallbackInfo callback) {
        PortableHabakiKnockback.beforeKnockback((LivingEntity) (Object) this);
    }

    /**
     * require = 0 on each injection lets the name that is absent at runtime miss without error.
     * The group's min = 1 still fails if neither name is found.
     */
    @Inject(method = "m_147240_(DDD)V", at = @At("HEAD"), require = 0)
    @Group(name = "zalmeNex$beginKnockback")
    private void zalmeNex$beginProduction(double strength, double x, double z, CallbackInfo callback) {
        PortableHabakiKnockback.beforeKnockback((LivingEntity) (Object) this);
    }

    @Inject(method = "knockback(DDD)V", at = @At("RETURN"), require = 0)
    @Group(name = "zalmeNex$endKnockback", min = 1)
    private void zalmeNex$endNamed(double strength, double x, double z, CallbackInfo callback) {
        PortableHabakiKnockback.afterKnockback((LivingEntity) (Object) this);
    }

    /**
     * afterKnockback runs only when knockback returns normally, not when it throws.
     */
    @Inject(method = "m_147240_(DDD)V", at = @At("RETURN"), require = 0)
    @Group(name = "zalmeNex$endKnockback")
    private void zalmeNex$endProduction(double strength, double x, double z, CallbackInfo callback) {
        PortableHabakiKnockback.afterKnockback((LivingEntity) (Object) this);
    }
}
