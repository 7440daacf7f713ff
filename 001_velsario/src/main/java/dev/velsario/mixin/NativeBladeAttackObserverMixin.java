/*
 * Wraps the entity consumer of each managed blade attack at method entry. The consumer the
 * observer returns is the one the attack manager then invokes for each entity.
 */
package dev.velsario.mixin;

import dev.velsario.kyouka.NativeBladeActionObserver;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "mods.flammpfeil.slashblade.util.AttackManager", remap = false)
public abstract class NativeBladeAttackObserverMixin {
    /**
     * ordinal 0 selects the first Consumer parameter of doManagedAttack.
     */
    @ModifyVariable(method = "doManagedAttack(Ljava/util/function/Consumer;Lnet/minecraft/world/entity/Entity;ZZ)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static Consumer<Entity> velsaRio$observe(Consumer<Entity> attack) {
        return NativeBladeActionObserver.observe(attack);
    }
}
