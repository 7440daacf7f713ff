// Stand-in for the modular-tool mod's IModularItem: an item built of modules, which it keeps in the stack's tag.
package se.mickelus.tetra.items.modular;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.google.common.collect.Multimap;

import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.module.ItemModule;
import se.mickelus.tetra.module.ModuleRegistry;
import se.mickelus.tetra.module.data.EffectData;
import se.mickelus.tetra.module.data.VariantData;
import se.mickelus.tetra.properties.AttributeHelper;

/**
 * The stack's tag holds one key per slot naming the module in it (e.g. {@code slashblade/blade} =
 * {@code slashblade/katana_blade}), and the module's data keys beside it, such as
 * {@code <module>_material} naming the variant (e.g. {@code katana_blade/amethyst}). The identifier
 * key changes whenever the layout changes, so anything cached per stack can tell.
 */
public interface IModularItem {
    /** Tag key of the stack's identifier. */
    String IDENTIFIER_KEY = "id";

    /** Puts {@code module} into {@code slot} and its variant under {@code dataKey}. */
    static void putModuleInSlot(ItemStack stack, String slot, String module, String dataKey, String variant) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(slot, module);
        tag.m_128359_(dataKey, variant);
    }

    /** Gives the stack a fresh identifier. */
    static void updateIdentifier(ItemStack stack) {
        stack.m_41784_().m_128359_(IDENTIFIER_KEY, UUID.randomUUID().toString());
    }

    /** The installed modules: each tag entry that names a registered module of its own slot. */
    default List<ItemModule> getAllModules(ItemStack stack) {
        List<ItemModule> modules = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return modules;
        for (String slot : tag.m_128431_()) {
            ItemModule module = ModuleRegistry.instance.getModule(tag.m_128461_(slot));
            if (module != null && module.getSlot().equals(slot)) modules.add(module);
        }
        return modules;
    }

    /** The installed variants' attribute modifiers, together. */
    default Multimap<Attribute, AttributeModifier> getModuleAttributes(ItemStack stack) {
        return AttributeHelper.merge(getAllModules(stack).stream().map(module -> module.getVariantData(stack))
                .filter(variant -> variant != null).map(variant -> variant.attributes).toList());
    }

    /** The installed variants' durability, summed. */
    default int getModuleDurability(ItemStack stack) {
        return getAllModules(stack).stream().map(module -> module.getVariantData(stack))
                .filter(variant -> variant != null).mapToInt(variant -> variant.durability).sum();
    }

    /** The installed variants' effects: the highest level and efficiency of each. */
    default EffectData getEffectData(ItemStack stack) {
        EffectData result = new EffectData();
        for (ItemModule module : getAllModules(stack)) {
            VariantData variant = module.getVariantData(stack);
            if (variant == null) continue;
            variant.effects.levelMap.forEach((effect, level) -> result.levelMap.merge(effect, level, Math::max));
            variant.effects.efficiencyMap.forEach((effect, value) -> result.efficiencyMap.merge(effect, value, Math::max));
        }
        return result;
    }

    /**
     * The name of the variant with the highest name priority ({@code tetra.variant.<variant key>}),
     * blank when no installed variant has a name.
     */
    default String getItemName(ItemStack stack) {
        return getAllModules(stack).stream().map(module -> module.getVariantData(stack))
                .filter(variant -> variant != null && Language.m_128107_().m_6722_("tetra.variant." + variant.key))
                .max(Comparator.comparingInt(variant -> variant.namePriority))
                .map(variant -> Language.m_128107_().m_118919_("tetra.variant." + variant.key)).orElse("");
    }
}
