// Stand-in for the modular-tool mod's MaterialOutcomeDefinition: an outcome template made real for each material.
package se.mickelus.tetra.module.schematic;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import se.mickelus.tetra.module.data.MaterialData;

public class MaterialOutcomeDefinition extends OutcomeDefinition {
    /** The materials (an id, or a folder ending in {@code /}) the template is made in. */
    public ResourceLocation[] materials = new ResourceLocation[0];

    /**
     * The outcome for the material: its item, the variant and every improvement key suffixed with
     * the material's key (key {@code a} with material {@code b} gives {@code ab}).
     */
    public OutcomeDefinition combine(MaterialData material) {
        OutcomeDefinition result = new OutcomeDefinition();
        result.material = material.material;
        result.materialSlot = materialSlot;
        result.moduleKey = moduleKey;
        result.moduleVariant = moduleVariant == null ? null : moduleVariant + material.key;
        if (improvements != null) {
            Map<String, Integer> suffixed = new HashMap<>();
            improvements.forEach((key, level) -> suffixed.put(key + material.key, level));
            result.improvements = suffixed;
        } else {
            result.improvements = null;
        }
        result.requiredTools = new HashMap<>(requiredTools);
        return result;
    }
}
