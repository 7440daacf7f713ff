/*
 * Lets named-blade material data override a module's variant data. After ItemModule computes the
 * variant for a stack, that result is handed to the resolver together with the module's key and
 * slot, and the resolver's return replaces it.
 */
package dev.velsario.mixin;

import dev.velsario.forging.NamedBladeMaterial;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import se.mickelus.tetra.module.ItemModule;
import se.mickelus.tetra.module.data.VariantData;

@Mixin(value = ItemModule.class, remap = false)
public abstract class NamedMaterialVariantMixin {
    @Shadow public abstract String getKey();
    @Shadow public abstract String getSlot();

    /**
     * The full descriptor targets only the ItemStack overload. Whatever resolve returns, including
     * the unchanged original, becomes the method's result.
     */
    @Inject(method = "getVariantData(Lnet/minecraft/world/item/ItemStack;)Lse/mickelus/tetra/module/data/VariantData;", at = @At("RETURN"), cancellable = true)
    private void velsaRio$sourceStats(ItemStack stack, CallbackInfoReturnable<VariantData> cir) {
        cir.setReturnValue(NamedBladeMaterial.resolve(stack, this.getKey(), this.getSlot(), cir.getReturnValue()));
    }
}
