/*
 * Lets modular slash blades set their own base bleeding chance by replacing the 0.3 constant in
 * Tetra's applyHitEffects.
 */
package dev.velsario.mixin;

import dev.velsario.item.ModularSlashBladeItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

import se.mickelus.tetra.effect.ItemEffectHandler;

@Mixin(value = ItemEffectHandler.class, remap = false)
abstract class ForgingBleedingChanceMixin {

    /**
     * Every 0.3F literal in that method comes here. The stack, target and attacker are captured
     * from the method's own arguments.
     */
    @ModifyConstant(method = "applyHitEffects",
            constant = @Constant(floatValue = 0.3F))
    private static float velsaRio$scaleCoreBleeding(float chance, ItemStack stack,
                                                      LivingEntity target,
                                                      LivingEntity attacker) {
        // Other items keep 0.3 unchanged; blades compute their chance from the stack with 0.3 as
        // input.
        return stack.m_41720_() instanceof ModularSlashBladeItem blade
                ? blade.getForgingBleedingChance(stack, chance) : chance;
    }
}
