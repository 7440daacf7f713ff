// Stand-in for Minecraft's Enchantment: an enchantment's rarity, category, slots and the rules subclasses override.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public abstract class Enchantment {
    private final Rarity rarity;
    /**
     * Kept but not used by m_6081_, which accepts any non-empty stack, unlike Minecraft, where
     * canEnchant asks this category.
     */
    private final EnchantmentCategory category;
    private final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.category = category;
        this.slots = slots.clone();
    }

    /** Highest level. */
    public int m_6586_() { return 1; }

    /** Least enchanting cost of a level. */
    public int m_6183_(int level) { return 1 + level * 10; }

    /** Whether the stack can take this enchantment. */
    public boolean m_6081_(ItemStack stack) { return !stack.m_41619_(); }

    /** Treasure only: never offered by the enchanting table. */
    public boolean m_6592_() { return false; }

    /** Offered by the enchanting table and in loot. */
    public boolean m_6594_() { return true; }

    public boolean isAllowedOnBooks() { return true; }

    public enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }
}
