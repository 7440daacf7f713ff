/*
 * Wraps AttackManager's doMeleeAttack so PortableHabakiKnockback knows which user and target a
 * melee hit belongs to while the call runs. The HEAD injection opens that scope with the call's
 * own arguments, and the RETURN injection closes it.
 */
package dev.zalmenex.mixin;

import dev.zalmenex.runtime.PortableHabakiKnockback;

import mods.flammpfeil.slashblade.util.AttackManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scopes Habaki knockback around doMeleeAttack: beginMelee at HEAD and endMelee at RETURN, for the
 * user and target of its arguments. Injections, not a redirect of the managed attack, so that
 * blade_tetra's own scope around that call applies beside this one.
 */
@Mixin(value = AttackManager.class, remap = false)
public abstract class PortableHabakiMeleeMixin {
    /**
     * Matches doMeleeAttack(LivingEntity, Entity, boolean, boolean, float) returning void; both
     * handlers must take those parameters followed by CallbackInfo.
     */
    private static final String DO_MELEE_ATTACK =
            "doMeleeAttack(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;ZZF)V";

    @Inject(method = DO_MELEE_ATTACK, at = @At("HEAD"))
    private static void zalmeNex$beginMelee(LivingEntity user, Entity target, boolean forceHit, boolean resetHit,
                                            float comboRatio, CallbackInfo callback) {
        // Runs before any of the attack body, so knockback applied during the attack falls inside
        // the scope.
        PortableHabakiKnockback.beginMelee(user, target);
    }

    /** RETURN injections run only on normal returns, as PortableHabakiLivingMixin's knockback scope. */
    @Inject(method = DO_MELEE_ATTACK, at = @At("RETURN"))
    private static void zalmeNex$endMelee(LivingEntity user, Entity target, boolean forceHit, boolean resetHit,
                                          float comboRatio, CallbackInfo callback) {
        // If doMeleeAttack throws, this handler is skipped and the scope opened at HEAD is not
        // closed.
        PortableHabakiKnockback.endMelee();
    }
}
