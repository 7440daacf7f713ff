package dev.velsario.customstyle;

import net.minecraft.world.item.ItemStack;

/** The blade length a custom sword style is timed for. Only the standard length is here. */
public enum CustomBladeLength {
    STANDARD;

    /** A custom blade module is named "slashblade/custom_...". */
    public static boolean isCustomModule(String module) {
        return module.startsWith("slashblade/custom_");
    }

    /** Every blade is of standard length here. */
    public static CustomBladeLength from(ItemStack stack) {
        return STANDARD;
    }
}
