/*
 * Lets ProgrammaticFusionHandler wrap every per-tick action a combo state runs. The handler
 * decides whether and how the original action executes.
 */
package dev.velsario.mixin;

import dev.velsario.combat.ProgrammaticFusionHandler;

import java.util.function.Consumer;

import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ComboState.class, remap = false)
public abstract class FusionComboTickMixin {

    /**
     * Targets each Consumer.accept call in tickAction. The original call is handed over as a
     * runnable, together with the combo state and entity.
     */
    @Redirect(
            method = "tickAction",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V"))
    private void velsaRio$fusionTick(Consumer<LivingEntity> action, Object user) {
        LivingEntity entity = (LivingEntity) user;
        ProgrammaticFusionHandler.tickAction((ComboState) (Object) this, entity,
                () -> action.accept(entity));
    }
}
