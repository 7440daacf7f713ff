/*
 * Wraps SlashBlade's native managed melee attack in HabakiKnockback.melee. The handler receives
 * the attacking user and the target, and runs the original attack through a runnable.
 */
package dev.velsario.mixin;

import dev.velsario.combat.HabakiKnockback;

import java.util.function.Consumer;

import mods.flammpfeil.slashblade.util.AttackManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AttackManager.class, remap = false)
public abstract class HabakiNativeMeleeMixin {

    /**
     * The full descriptor selects the doMeleeAttack overload with LivingEntity, Entity, two
     * booleans and a float. The trailing user parameter is captured from that method's first
     * argument.
     */
    @Redirect(method = "doMeleeAttack(Lnet/minecraft/world/entity/LivingEntity;"
                    + "Lnet/minecraft/world/entity/Entity;ZZF)V",
            at = @At(value = "INVOKE",
                    target = "Lmods/flammpfeil/slashblade/util/AttackManager;"
                            + "doManagedAttack(Ljava/util/function/Consumer;"
                            + "Lnet/minecraft/world/entity/Entity;ZZ)V"))
    private static void velsaRio$scopeMelee(Consumer<Entity> attack,
                                               Entity target, boolean forceHit,
                                               boolean resetHit,
                                               LivingEntity user) {
        // The attack arguments are passed through unchanged, so each run of the runnable matches
        // the original call exactly.
        HabakiKnockback.melee(user, target, () ->
                AttackManager.doManagedAttack(attack, target, forceHit, resetHit));
    }
}
