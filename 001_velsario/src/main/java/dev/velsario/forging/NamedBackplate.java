/*
 * Reads, clears and classifies the legacy source id stored on a blade, but only while its
 * backplate slot holds the named backplate module; source() maps that id to a LegacyImprintKind
 * through NamedBladeIngotItem.
 */
package dev.velsario.forging;

import dev.velsario.item.NamedBladeIngotItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class NamedBackplate {
    public static final String MODULE = "slashblade/named_backplate";
    private static final String SOURCE = "blade_tetra_backplate_source";

    public static String sourceId(ItemStack blade) {
        CompoundTag tag = blade.m_41783_();
        if (tag == null || !MODULE.equals(tag.m_128461_("slashblade/backplate"))) {
            return null;
        }
        String value = tag.m_128461_(SOURCE);
        // A blank value, as an absent key would give, or one over 256 characters counts as no
        // source.
        return value.isBlank() || value.length() > 256 ? null : value;
    }

    public static void clearSource(ItemStack blade) {
        if (blade.m_41783_() != null) {
            blade.m_41783_().m_128473_(SOURCE);
        }
    }

    public static LegacyImprintKind source(ItemStack blade) {
        return NamedBladeIngotItem.sourceFromId(sourceId(blade));
    }

    private NamedBackplate() {}
}
