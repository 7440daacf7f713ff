/*
 * A static lookup of improvement markers, stored as numeric entries named slot:key on the stack's
 * root tag.
 */
package dev.velsario.forging;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** The forging improvements a modular blade's slots carry, as tetra stores them. */
public final class ForgingImprovements {
    /** The construction improvements, in the order they are looked for. */
    public static final List<String> CONSTRUCTIONS = List.of(
            "blade_tetra/construction/sanmai", "blade_tetra/construction/shihozume", "blade_tetra/construction/kobuse");

    /**
     * True when the slot holds the improvement, i.e. the tag has the number "slot:key", e.g.
     * "slashblade/blade:blade_tetra/construction/sanmai" (99 = any numeric tag type).
     */
    public static boolean has(ItemStack stack, String slot, String key) {
        CompoundTag tag = stack.m_41783_();
        // Only the key's presence with a numeric type is tested, not its value. A stack without a
        // tag has no improvements.
        return tag != null && tag.m_128425_(slot + ":" + key, 99);
    }

    private ForgingImprovements() {}
}
