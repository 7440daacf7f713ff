/*
 * Reads a slot of the stack's tag and compares it with a module id.
 */
package dev.velsario.combat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Answers which component modules a modular blade carries; the component effects hang on them.
 */
public final class ComponentEffectResolver {
    private ComponentEffectResolver() {
    }

    /** True when the slot's tag entry names exactly this module, e.g. "slashblade/habaki". */
    public static boolean hasModule(ItemStack stack, String slot, String module) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag carries no module. Only an exact string match counts.
        return tag != null && module.equals(tag.m_128461_(slot));
    }
}
