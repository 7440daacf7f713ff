/*
 * Treats a blade as the sage's once its tag holds all three mark keys.
 */
package dev.velsario.easteregg;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The NBT Sage's blade. Its three marks, for the modules, the materials and the inscription, are
 * kept on the blade; the sage wakes only when all three are there.
 */
public final class NbtSageEasterEgg {
    private static final List<String> MARKS = List.of(
            "blade_tetra_nbt_sage_modules", "blade_tetra_nbt_sage_materials", "blade_tetra_nbt_sage_inscription");

    private NbtSageEasterEgg() {
    }

    public static boolean isUnlocked(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Only the presence of each key is checked, not its value. No tag means locked, and a
        // single missing mark also means locked.
        return tag != null && MARKS.stream().allMatch(tag::m_128441_);
    }
}
