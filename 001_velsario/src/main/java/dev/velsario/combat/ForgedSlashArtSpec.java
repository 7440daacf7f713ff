/*
 * Reads a forged slash art back from a blade's NBT compound into a record of the core variant and
 * the two joined arts, wrapping each art id in a Part.
 */
package dev.velsario.combat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * A forged slash art as a blade records it under "blade_tetra_forged_slash_art": the material
 * variant of the forging core it was forged on, and the two arts it joins. Fusion never takes the
 * forged art as a source.
 */
public record ForgedSlashArtSpec(String coreVariant, Part primary, Part secondary) {
    private static final String KEY = "blade_tetra_forged_slash_art";

    public record Part(String id) {
    }

    /** Null unless the blade records a core and both arts. */
    public static ForgedSlashArtSpec fromBlade(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag reads from a fresh compound instead of failing, and the emptiness
        // check below then rejects it.
        CompoundTag art = tag == null ? new CompoundTag() : tag.m_128469_(KEY);
        String core = art.m_128461_("core"), primary = art.m_128461_("primary"), secondary = art.m_128461_("secondary");
        return core.isEmpty() || primary.isEmpty() || secondary.isEmpty() ? null
                : new ForgedSlashArtSpec(core, new Part(primary), new Part(secondary));
    }
}
