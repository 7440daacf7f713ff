// Stand-in for Minecraft's EnchantmentHelper: reads a stack's enchantments from its tag's "Enchantments" list of {id, lvl}.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistry;

public final class EnchantmentHelper {
    private static final ResourceLocation REGISTRY = new ResourceLocation("minecraft", "enchantment");

    private EnchantmentHelper() {}

    /** The stack's enchantments with their levels, in tag order; ids that name no registered enchantment are skipped. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        for (CompoundTag entry : entries(stack)) {
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Object value = id == null || registry() == null ? null : registry().getValue(id);
            // Levels are taken as stored, unlike Minecraft, which clamps them to 0 through 255.
            if (value instanceof Enchantment enchantment) result.put(enchantment, entry.m_128451_("lvl"));
        }
        return result;
    }

    /** The level of the enchantment on the stack, 0 when absent. */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        ForgeRegistry<?> registry = registry();
        if (registry == null || stack.m_41619_()) return 0;
        ResourceLocation key = null;
        for (ResourceLocation id : registry.getKeys()) {
            if (registry.getValue(id) == enchantment) key = id;
        }
        if (key == null) return 0;
        for (CompoundTag entry : entries(stack)) {
            if (key.equals(ResourceLocation.m_135820_(entry.m_128461_("id")))) return entry.m_128451_("lvl");
        }
        return 0;
    }

    private static Iterable<CompoundTag> entries(ItemStack stack) {
        java.util.List<CompoundTag> entries = new java.util.ArrayList<>();
        CompoundTag tag = stack.m_41619_() ? null : stack.m_41783_();
        if (tag == null) return entries;
        // Only this list is read, unlike Minecraft, which reads StoredEnchantments for an
        // enchanted book.
        ListTag list = tag.m_128437_("Enchantments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) entries.add(list.m_128728_(i));
        return entries;
    }

    private static ForgeRegistry<?> registry() {
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            if (REGISTRY.equals(registry.getRegistryName())) return registry;
        }
        return null;
    }
}
