package dev.velsario.combat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A blade's forged slash art: the forging core it came from and the two arts it joins. */
public record ForgedSlashArtSpec(String coreVariant, Art primary, Art secondary) {
    public record Art(String id) {
    }

    /** Read from "blade_tetra_forged_slash_art" (core, primary, secondary); null when the blade has none. */
    public static ForgedSlashArtSpec fromBlade(ItemStack blade) {
        CompoundTag tag = blade.m_41783_() == null ? null : blade.m_41783_().m_128469_("blade_tetra_forged_slash_art");
        if (tag == null || tag.m_128461_("core").isEmpty()) return null;
        return new ForgedSlashArtSpec(tag.m_128461_("core"), new Art(tag.m_128461_("primary")), new Art(tag.m_128461_("secondary")));
    }
}
