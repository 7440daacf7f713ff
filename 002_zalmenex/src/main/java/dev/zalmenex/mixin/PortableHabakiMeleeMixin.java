package dev.zalmenex.mixin;

import dev.zalmenex.runtime.PortableHabakiKnockback;

import java.util.function.Consumer;

import mods.flammpfeil.slashblade.util.AttackManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AttackManager.class, remap = false)
public abstract class PortableHabakiMeleeMixin {
    /**
     * Scopes Habaki knockback around the managed attack inside doMeleeAttack. The trailing user is
     * doMeleeAttack's first argument; forceHit and resetHit pass through unchanged, and endMelee
     * runs even when the attack throws.
     */
    @Redirect(method = "doMeleeAttack(Lnet/minecraft/world/entity/LivingEntity;"
                    + "Lnet/minecraft/world/entity/Entity;ZZF)V",
            at = @At(value = "INVOKE",
                    target = "Lmods/flammpfeil/slashblade/util/AttackManager;"
                            + "doManagedAttack(Ljava/util/function/Consumer;"
                            + "Lnet/minecraft/world/entity/Entity;ZZ)V"))
    private static void zalmeNex$scopeMelee(Consumer<Entity> attack, Entity target,
                                            boolean forceHit, boolean resetHit,
                                            LivingEntity user) {
        PortableHabakiKnockback.beginMelee(user, target);
        try {
            AttackManager.doManagedAttack(attack, target, forceHit, resetHit);
        } finally {
            PortableHabakiKnockback.endMelee();
        }
    }
}
