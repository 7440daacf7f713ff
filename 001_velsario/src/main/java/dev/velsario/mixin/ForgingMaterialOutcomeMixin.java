/*
 * Corrects the improvements of a material outcome after Tetra combines it with a material. This
 * applies only to templates with no module key. The first construction improvement found in the
 * template is restored under its plain key, at the template's level. Its material-suffixed copy is
 * dropped from the result.
 */
package dev.velsario.mixin;

import dev.velsario.forging.ForgingImprovements;

import java.util.HashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.schematic.MaterialOutcomeDefinition;
import se.mickelus.tetra.module.schematic.OutcomeDefinition;

@Mixin(value = MaterialOutcomeDefinition.class, remap = false)
abstract class ForgingMaterialOutcomeMixin {

    @Inject(method = "combine", at = @At("RETURN"))
    private void velsaRio$keepStructureId(MaterialData material,
                                            CallbackInfoReturnable<OutcomeDefinition> cir) {
        MaterialOutcomeDefinition template =
                (MaterialOutcomeDefinition) (Object) this;
        // Module-keyed templates and templates without improvements are left untouched.
        if (template.moduleKey != null || template.improvements == null) return;
        for (String key : ForgingImprovements.CONSTRUCTIONS) {
            Integer level = template.improvements.get(key);
            if (level == null) continue;
            OutcomeDefinition resolved = cir.getReturnValue();
            // A new map replaces the result's field, so the map object the result held before is
            // not mutated.
            HashMap<String, Integer> improvements =
                    new HashMap<>(resolved.improvements);
            // For construction key k and material key m, the combined entry named k followed by m
            // is removed, and k is set to the template's level.
            improvements.remove(key + material.key);
            improvements.put(key, level);
            resolved.improvements = improvements;
            // Only the first matching key, in CONSTRUCTIONS order, is handled.
            return;
        }
    }
}
