/*
 * Reads three legacy unlock flags from a blade's tag. Each public check passes its legacy's
 * lowercase name to unlocked, which builds the key.
 */
package dev.velsario.easteregg;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The inherited legacies a blade can wake besides the souls: Shoshin, Bairen and Bansho. Each is
 * kept like a soul's unlock, as a flag "blade_tetra_&lt;legacy&gt;_unlocked" on the blade.
 */
public final class BladeLegacyEasterEggs {
    private BladeLegacyEasterEggs() {
    }

    public static boolean isShoshinUnlocked(ItemStack stack) {
        return unlocked(stack, "shoshin");
    }

    public static boolean isBairenUnlocked(ItemStack stack) {
        return unlocked(stack, "bairen");
    }

    public static boolean isBanshoUnlocked(ItemStack stack) {
        return unlocked(stack, "bansho");
    }

    private static boolean unlocked(ItemStack stack, String legacy) {
        CompoundTag tag = stack.m_41783_();
        // A stack without a tag counts as locked. Example: "bairen" reads
        // blade_tetra_bairen_unlocked.
        return tag != null && tag.m_128471_("blade_tetra_" + legacy + "_unlocked");
    }
}
