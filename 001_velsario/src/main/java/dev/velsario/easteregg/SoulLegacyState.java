/*
 * Reads and writes a blade stack's soul data in its NBT. The inscription slot must hold the
 * awakened soul module, whose string list gives the soul order, and separate boolean flags record
 * which souls are unlocked. inscribed is the base query that active, inscribe and isActive build
 * on, and isActive also asks the blade capability whether the blade is broken. Nothing here
 * removes a soul or clears a flag.
 */
package dev.velsario.easteregg;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The awakened souls a blade carries. Souls are held by the awakened soul inscription module: its
 * data key "slashblade/awakened_soul_inscription_souls" lists the soul names in the order they
 * were inscribed, and the first is the primary legacy. Removing the module removes the souls with
 * it. A soul stays dormant until its "blade_tetra_&lt;soul&gt;_unlocked" flag is set.
 */
public final class SoulLegacyState {
    /** The order is fixed: messages carry the ordinal, and 0 means no soul. */
    public enum Legacy { NONE, AKATSUKI, KYOUKA, SENBONZAKURA, RAIKIRI }

    /**
     * The slot's string value must equal MODULE before any soul is read or added; any other module
     * means the blade has no souls.
     */
    private static final String SLOT = "slashblade/inscription";
    private static final String MODULE = "slashblade/awakened_soul_inscription";
    private static final String SOULS = MODULE + "_souls";

    private SoulLegacyState() {
    }

    /**
     * The inscribed souls in inscription order, without NONE or repeats. Names that match no soul
     * are skipped. Two souls make a fusion.
     */
    public static Set<Legacy> inscribed(ItemStack stack) {
        Set<Legacy> souls = new LinkedHashSet<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !MODULE.equals(tag.m_128461_(SLOT))) return souls;
        // Type 8 is a string tag. A missing key, or a list of another type, yields an empty list
        // and so no souls.
        ListTag names = tag.m_128437_(SOULS, 8);
        for (int i = 0; i < names.size(); i++) {
            // Names match constants ignoring case, so "kyouka" and "KYOUKA" both give KYOUKA. The
            // LinkedHashSet drops later repeats and keeps each soul at its first position.
            for (Legacy legacy : Legacy.values()) {
                if (legacy != Legacy.NONE && legacy.name().equalsIgnoreCase(names.m_128778_(i))) souls.add(legacy);
            }
        }
        return souls;
    }

    /** The primary legacy: the first inscribed soul, or NONE. It may still be dormant. */
    public static Legacy active(ItemStack stack) {
        // The set keeps insertion order, so the first list entry wins; for example, [raikiri,
        // kyouka] gives RAIKIRI.
        return inscribed(stack).stream().findFirst().orElse(Legacy.NONE);
    }

    /** Whether the soul's own flag is set, e.g. "blade_tetra_kyouka_unlocked"; never for NONE. */
    public static boolean isUnlocked(ItemStack stack, Legacy legacy) {
        CompoundTag tag = stack.m_41783_();
        // Only the flag is read, so this can be true for a soul that is not inscribed.
        return legacy != Legacy.NONE && tag != null && tag.m_128471_("blade_tetra_" + key(legacy) + "_unlocked");
    }

    /**
     * Adds the soul to the blade's inscription, after any already there; false when the blade has
     * no awakened soul inscription module to hold it.
     */
    public static boolean inscribe(ItemStack stack, Legacy legacy) {
        CompoundTag tag = stack.m_41783_();
        // Returns before touching the tag, so a blade with no tag or without the module gains
        // nothing.
        if (legacy == Legacy.NONE || tag == null || !MODULE.equals(tag.m_128461_(SLOT))) return false;
        // A soul that is already inscribed counts as success, and no duplicate entry is added.
        if (inscribed(stack).contains(legacy)) return true;
        ListTag names = tag.m_128437_(SOULS, 8);
        names.add(StringTag.m_129297_(key(legacy)));
        // The list is written back because getList returns a detached new list when the key is
        // absent, and an addition to it alone would be lost.
        tag.m_128365_(SOULS, names);
        return true;
    }

    /** Wakes the soul: sets its "blade_tetra_&lt;soul&gt;_unlocked" flag. */
    public static void unlock(ItemStack stack, Legacy legacy) {
        // Unlike the reads above, this uses the stack's create-if-missing tag accessor. The flag
        // is set even when the soul is not inscribed.
        if (legacy != Legacy.NONE) stack.m_41784_().m_128379_("blade_tetra_" + key(legacy) + "_unlocked", true);
    }

    /** A broken blade silences every soul on it until it is repaired. */
    public static boolean isBroken(ItemStack stack) {
        // A stack without the blade state capability counts as not broken.
        return stack.getCapability(ItemSlashBlade.BLADESTATE).map(ISlashBladeState::isBroken).orElse(false);
    }

    /** Inscribed, unlocked and on a blade that is not broken. */
    public static boolean isActive(ItemStack stack, Legacy legacy) {
        return inscribed(stack).contains(legacy) && isUnlocked(stack, legacy) && !isBroken(stack);
    }

    /** The soul's name, the same key that names a blade carrying it, e.g. "name.blade_tetra.kyouka". */
    public static Component displayName(Legacy legacy) {
        return Component.m_237115_("name.blade_tetra." + key(legacy));
    }

    /**
     * Lower-cased with Locale.ROOT so NBT and translation keys don't shift with the player's
     * locale; for example, SENBONZAKURA gives "senbonzakura".
     */
    private static String key(Legacy legacy) {
        return legacy.name().toLowerCase(Locale.ROOT);
    }
}
