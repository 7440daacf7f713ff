// Stand-in for Minecraft's Enchantments: the vanilla enchantment the mod reads (named here by its field, as the caller does).
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public final class Enchantments {
    private Enchantments() {}

    public static final Enchantment f_44981_ = new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.BREAKABLE,
            EquipmentSlot.values()) {};
}
