// Stand-in for the modular-tool mod's ConfigSchematic: a data-defined schematic that picks an outcome by material.
package se.mickelus.tetra.module.schematic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.data.DataManager;
import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.ItemModule;
import se.mickelus.tetra.module.ModuleRegistry;
import se.mickelus.tetra.module.data.MaterialData;

/**
 * A locked schematic is offered only where something at the workbench (a scroll) unlocks its key.
 * Each outcome names the material slot it is read from; a material outcome stands for one
 * outcome per loaded material it lists. Applying one installs its module and variant in the slot
 * ({@link IModularItem#putModuleInSlot}) and writes each improvement as an int tag
 * {@code <slot>:<improvement>}.
 */
public class ConfigSchematic extends BaseSchematic {
    private final String key;
    private final List<String> slots;
    private final int materialSlots;
    private final boolean locked;
    private final List<OutcomeDefinition> outcomes;

    public ConfigSchematic(String key, String[] slots, int materialSlots, boolean locked, OutcomeDefinition... outcomes) {
        this.key = key;
        this.slots = List.of(slots);
        this.materialSlots = materialSlots;
        this.locked = locked;
        this.outcomes = List.of(outcomes);
    }

    /** Relevant, and when locked unlocked by the context (an unlock whose path is the key). */
    @Override public boolean matchesRequirements(CraftingContext context) {
        return super.matchesRequirements(context)
                && (!locked || Arrays.stream(context.unlocks).anyMatch(unlock -> unlock.m_135815_().equals(key)));
    }

    @Override public String getKey() { return key; }
    @Override public String getName() { return key; }
    @Override public int getNumMaterialSlots() { return materialSlots; }

    @Override public int getRequiredQuantity(ItemStack stack, int slot, ItemStack material) {
        return getOutcomeFromMaterial(material, slot)
                .map(outcome -> outcome.material == null ? 0 : outcome.material.getCount()).orElse(0);
    }

    @Override public boolean isRelevant(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IModularItem;
    }

    @Override public boolean isApplicableForSlot(String slot, ItemStack stack) {
        return slots.contains(slot) && isRelevant(stack);
    }

    @Override public boolean acceptsMaterial(ItemStack stack, String slot, int materialSlot, ItemStack material) {
        return getOutcomeFromMaterial(material, materialSlot).isPresent();
    }

    @Override public boolean isMaterialsValid(ItemStack stack, String slot, ItemStack[] materials) {
        if (!isApplicableForSlot(slot, stack) || materials == null || materials.length < materialSlots) return false;
        for (int i = 0; i < materialSlots; i++) {
            if (!acceptsMaterial(stack, slot, i, materials[i])) return false;
        }
        return true;
    }

    /** For each tool, the highest level the outcomes of the materials require. */
    @Override public Map<ToolAction, Integer> getRequiredToolLevels(ItemStack target, ItemStack[] materials) {
        Map<ToolAction, Integer> levels = new HashMap<>();
        if (materials == null) return levels;
        for (int i = 0; i < materials.length; i++) {
            getOutcomeFromMaterial(materials[i], i).ifPresent(outcome -> {
                if (outcome.requiredTools != null) outcome.requiredTools.forEach((tool, level) -> levels.merge(tool, level, Math::max));
            });
        }
        return levels;
    }

    public int getRequiredToolLevel(ItemStack target, ItemStack[] materials, ToolAction tool) {
        return getRequiredToolLevels(target, materials).getOrDefault(tool, 0);
    }

    @Override public ItemStack applyUpgrade(ItemStack target, ItemStack[] materials, boolean consume, String slot, Player player) {
        ItemStack upgraded = target.m_41777_();
        if (materials != null) {
            for (int i = 0; i < materials.length; i++) {
                ItemStack material = materials[i];
                Optional<OutcomeDefinition> outcome = getOutcomeFromMaterial(material, i);
                if (outcome.isEmpty()) continue;
                applyOutcome(outcome.get(), upgraded, consume, slot, player);
                if (consume && outcome.get().material != null) material.m_41774_(outcome.get().material.getCount());
            }
        }
        IModularItem.updateIdentifier(upgraded);
        return upgraded;
    }

    protected void applyOutcome(OutcomeDefinition outcome, ItemStack upgraded, boolean consume, String slot, Player player) {
        CompoundTag tag = upgraded.m_41784_();
        if (outcome.moduleKey != null) {
            ItemModule previous = ModuleRegistry.instance.getModule(tag.m_128461_(slot));
            if (previous != null && !previous.getKey().equals(outcome.moduleKey)) previous.removeModule(upgraded);
            IModularItem.putModuleInSlot(upgraded, slot, outcome.moduleKey, outcome.moduleKey + "_material",
                    outcome.moduleVariant == null ? "" : outcome.moduleVariant);
        }
        if (outcome.improvements != null) {
            outcome.improvements.forEach((improvement, level) -> tag.m_128405_(slot + ":" + improvement, level));
        }
    }

    private Optional<OutcomeDefinition> getOutcomeFromMaterial(ItemStack material, int materialSlot) {
        if (material == null || material.m_41619_()) return Optional.empty();
        for (OutcomeDefinition outcome : expandedOutcomes()) {
            if (outcome.materialSlot == materialSlot && outcome.material != null && outcome.material.isValid(material)) {
                return Optional.of(outcome);
            }
        }
        return Optional.empty();
    }

    /** The outcomes, each material outcome replaced by its outcome for every loaded material it lists. */
    private List<OutcomeDefinition> expandedOutcomes() {
        List<OutcomeDefinition> result = new ArrayList<>();
        for (OutcomeDefinition outcome : outcomes) {
            if (!(outcome instanceof MaterialOutcomeDefinition template)) {
                result.add(outcome);
                continue;
            }
            for (Map.Entry<ResourceLocation, MaterialData> entry : DataManager.instance.materialData.getData().entrySet()) {
                if (Arrays.stream(template.materials).anyMatch(id -> listed(id, entry.getKey()))) {
                    result.add(template.combine(entry.getValue()));
                }
            }
        }
        return result;
    }

    private static boolean listed(ResourceLocation listed, ResourceLocation material) {
        if (!listed.m_135827_().equals(material.m_135827_())) return false;
        return listed.m_135815_().endsWith("/") ? material.m_135815_().startsWith(listed.m_135815_())
                : listed.m_135815_().equals(material.m_135815_());
    }
}
