// Stand-in for the modular-tool mod's CraftingEffectRegistry: the condition types crafting effects name by id,
// and the crafting effects loaded from data.
package se.mickelus.tetra.craftingeffect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.craftingeffect.condition.CraftingEffectCondition;
import se.mickelus.tetra.module.schematic.UpgradeSchematic;

public final class CraftingEffectRegistry {
    private static final Map<String, Class<? extends CraftingEffectCondition>> CONDITIONS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, CraftingEffect> EFFECTS = new LinkedHashMap<>();

    /**
     * A crafting effect: when the condition of the type named by requirement passes (always when
     * null), its improvements go onto the upgraded slot.
     */
    public record CraftingEffect(String requirement, Map<String, Integer> improvements) {}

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
            // This stub builds the condition with its no-argument constructor, so it gets none of
            // the requirement's other JSON fields, whereas Tetra deserializes the condition from
            // the whole requirement object.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create crafting effect condition " + id, e);
        }
    }

    /** Replaces the loaded crafting effects. */
    public static synchronized void setEffects(Map<ResourceLocation, CraftingEffect> effects) {
        EFFECTS.clear();
        EFFECTS.putAll(effects);
    }

    /**
     * After an upgrade: each effect whose condition passes (an effect naming an unregistered type
     * never applies) puts its improvements on the slot as {@code <slot>:<improvement>}. Returns the
     * ids of the effects applied.
     */
    public static synchronized List<ResourceLocation> applyEffects(ResourceLocation[] unlocks, ItemStack upgradedStack,
            String slot, boolean isReplacing, Player player, ItemStack[] materials, Map<ToolAction, Integer> tools,
            UpgradeSchematic schematic, Level world, BlockPos pos, BlockState blockState) {
        List<ResourceLocation> applied = new ArrayList<>();
        EFFECTS.forEach((id, effect) -> {
            CraftingEffectCondition condition = effect.requirement() == null ? null : createCondition(effect.requirement());
            if (effect.requirement() != null && (condition == null || !condition.test(unlocks, upgradedStack, slot,
                    isReplacing, player, materials, tools, schematic, world, pos, blockState))) return;
            CompoundTag tag = upgradedStack.m_41784_();
            effect.improvements().forEach((improvement, level) -> tag.m_128405_(slot + ":" + improvement, level));
            applied.add(id);
        });
        return applied;
    }
}
