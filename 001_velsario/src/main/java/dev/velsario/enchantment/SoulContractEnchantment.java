/*
 * Defines a very rare main-hand enchantment limited to modular slash blades. It has a single
 * level, a minimum cost of 0 at every level, and is not allowed on books.
 */
package dev.velsario.enchantment;

import dev.velsario.item.ModularSlashBladeItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class SoulContractEnchantment extends Enchantment {
    public SoulContractEnchantment() {
        super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BREAKABLE,
                new EquipmentSlot[] { EquipmentSlot.MAINHAND });
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public int m_6183_(int level) {
        return 0;
    }

    /**
     * The BREAKABLE category alone admits any damageable item; this check narrows it to modular
     * slash blades.
     */
    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_41720_() instanceof ModularSlashBladeItem;
    }

    /**
     * This and the next boolean override both return false, shutting the enchantment out of those
     * paths.
     */
    @Override
    public boolean m_6592_() {
        return false;
    }

    @Override
    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean isAllowedOnBooks() {
        return false;
    }
}
