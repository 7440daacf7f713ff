/*
 * Decides whether a stack is a potato blade from two string entries of its tag.
 */
package dev.velsario.combat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The potato blade: a modular blade whose blade module is made of potato.
 */
public final class PotatoBladeHandler {
    private PotatoBladeHandler() {
    }

    /**
     * Reads the blade slot's module and that module's "_material" variant, e.g.
     * "katana_blade/potato"; the variant name after the slash must be "potato".
     */
    public static boolean isPotatoBlade(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        String module = tag.m_128461_("slashblade/blade");
        String variant = tag.m_128461_(module + "_material");
        // With no slash in the variant, indexOf gives -1 and substring(0) keeps the variant whole,
        // so a bare potato matches; an empty module never does.
        return !module.isEmpty() && variant.substring(variant.indexOf('/') + 1).equals("potato");
    }
}
