/*
 * Hooks the module registry's setup so named-blade material templates are tracked through
 * expansion. At the start of each full setup the templates are cleared, each material template is
 * registered just before it is expanded, and every expanded variant is passed through a catalog
 * preview before the stream is returned.
 */
package dev.velsario.mixin;

import dev.velsario.forging.NamedBladeMaterial;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import se.mickelus.tetra.module.ModuleRegistry;
import se.mickelus.tetra.module.data.MaterialVariantData;
import se.mickelus.tetra.module.data.ModuleData;
import se.mickelus.tetra.module.data.VariantData;

@Mixin(value = ModuleRegistry.class, remap = false)
public abstract class NamedMaterialRegistryMixin {
    /**
     * Runs on setupModule's data argument. A module whose material variants list the exact id
     * tetra:named_blade/ gets a shallow copy in its place, and the scan returns at the first
     * match. Every other module passes through unchanged.
     */
    @ModifyVariable(method = "setupModule", at = @At("HEAD"), argsOnly = true)
    private ModuleData velsaRio$preserveTemplates(ModuleData data) {
        for (VariantData variant : data.variants) {
            if (variant instanceof MaterialVariantData material) {
                for (ResourceLocation id : material.materials) {
                    if (id.toString().equals("tetra:named_blade/")) return data.shallowCopy();
                }
            }
        }
        return data;
    }

    /**
     * Clearing at the head of setupModules drops templates left from a previous load before
     * expandMaterialVariant registers the new ones.
     */
    @Inject(method = "setupModules", at = @At("HEAD"))
    private void velsaRio$reload(CallbackInfo ci) { NamedBladeMaterial.clearTemplates(); }

    @Inject(method = "expandMaterialVariant", at = @At("HEAD"))
    private void velsaRio$rememberExtraction(MaterialVariantData template, CallbackInfoReturnable<Stream<VariantData>> cir) {
        NamedBladeMaterial.register(template);
    }

    /**
     * At return the stream already holds the expanded variants. Stream.map is lazy, so
     * catalogPreview runs on each variant only as the stream is consumed.
     */
    @Inject(method = "expandMaterialVariant", at = @At("RETURN"), cancellable = true)
    private void velsaRio$catalogStats(MaterialVariantData template, CallbackInfoReturnable<Stream<VariantData>> cir) {
        cir.setReturnValue(cir.getReturnValue().map(NamedBladeMaterial::catalogPreview));
    }
}
