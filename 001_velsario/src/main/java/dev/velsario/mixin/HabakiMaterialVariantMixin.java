/*
 * After Tetra combines a material variant with a material, passes the template, the material and
 * the combined variant to HabakiMaterialStats.apply.
 */
package dev.velsario.mixin;

import dev.velsario.forging.HabakiMaterialStats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.data.MaterialVariantData;
import se.mickelus.tetra.module.data.VariantData;

@Mixin(value = MaterialVariantData.class, remap = false)
public abstract class HabakiMaterialVariantMixin {

    /**
     * The callback's return value is never replaced, so any adjustment has to be made on the
     * combined variant object itself.
     */
    @Inject(method = "combine", at = @At("RETURN"))
    private void velsaRio$applyHabakiStats(MaterialData material,
            CallbackInfoReturnable<VariantData> cir) {
        HabakiMaterialStats.apply((MaterialVariantData) (Object) this, material,
                cir.getReturnValue());
    }
}
