// Stand-in for Minecraft's Enchantments: the vanilla enchantment the mod reads (named here by its field, as the
// caller does), registered under its game id.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only fire aspect is defined in this stub, unlike Minecraft, whose Enchantments holds every
 * vanilla enchantment.
 */
public final class Enchantments {
    private Enchantments() {}

    /** FIRE_ASPECT */
    public static final Enchantment f_44981_ = register("fire_aspect", new Enchantment(Enchantment.Rarity.RARE,
            EnchantmentCategory.WEAPON, new EquipmentSlot[]{EquipmentSlot.MAINHAND}) {
        @Override public int m_6586_() { return 2; }
    });

    private static Enchantment register(String id, Enchantment enchantment) {
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", id), enchantment);
        return enchantment;
    }

    /** Loads the class, and with it the game's enchantments. */
    public static void bootstrap() {}
}
