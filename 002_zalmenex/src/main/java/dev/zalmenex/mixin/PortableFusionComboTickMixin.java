/*
 * Hands each tick action that ComboState.tickAction would run to the engine, together with a
 * runnable that performs the original call.
 */
package dev.zalmenex.mixin;

import dev.zalmenex.runtime.PortableFusion;

import java.util.function.Consumer;

import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ComboState.class, remap = false)
public abstract class PortableFusionComboTickMixin {
    /**
     * With no ordinal, this matches every Consumer.accept call in tickAction. The raw argument is
     * cast to LivingEntity before it is passed on.
     */
    @Redirect(method = "tickAction", at = @At(value = "INVOKE",
            target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V"))
    private void zalmeNex$fusionTick(Consumer<LivingEntity> action, Object rawUser) {
        LivingEntity user = (LivingEntity) rawUser;
        PortableFusion.ENGINE.tickAction((ComboState) (Object) this, user, () -> action.accept(user));
    }
}
