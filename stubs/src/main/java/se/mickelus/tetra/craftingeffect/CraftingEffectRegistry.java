// Stand-in for the modular-tool mod's CraftingEffectRegistry: the condition types crafting effects name by id.
package se.mickelus.tetra.craftingeffect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import se.mickelus.tetra.craftingeffect.condition.CraftingEffectCondition;

public final class CraftingEffectRegistry {
    private static final Map<String, Class<? extends CraftingEffectCondition>> CONDITIONS = new LinkedHashMap<>();

    private CraftingEffectRegistry() {}

    public static synchronized void registerConditionType(String id, Class<? extends CraftingEffectCondition> type) {
        CONDITIONS.put(id, type);
    }

    public static void registerConditionType(ResourceLocation id, Class<? extends CraftingEffectCondition> type) {
        registerConditionType(id.toString(), type);
    }

    /** The class registered under the id, or null. */
    public static synchronized Class<? extends CraftingEffectCondition> getConditionType(String id) {
        return CONDITIONS.get(id);
    }

    /** A new condition of the type registered under the id, or null if none is. */
    public static CraftingEffectCondition createCondition(String id) {
        Class<? extends CraftingEffectCondition> type = getConditionType(id);
        if (type == null) return null;
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create crafting effect condition " + id, e);
        }
    }
}
