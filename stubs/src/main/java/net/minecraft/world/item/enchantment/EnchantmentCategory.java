// Stand-in for Minecraft's EnchantmentCategory: which items an enchantment can go on.
package net.minecraft.world.item.enchantment;

public enum EnchantmentCategory { ARMOR, WEAPON, DIGGER, BREAKABLE, BOW, VANISHABLE }
