/*
 * Decides from a combo id and a resolved style whether a move carries the sword aura, reusing the
 * custom-style timing table and the Dangaku move list.
 */
package dev.velsario.aura;

import dev.velsario.combat.BladeStyle;
import dev.velsario.combat.DangakuStyleCombat;
import dev.velsario.customstyle.CustomBladeLength;
import dev.velsario.customstyle.CustomStyleTimingPolicy;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.resources.ResourceLocation;

/** The moves of a blade that count as ordinary combat, and so carry the sword aura. */
public final class SwordAuraMotionFilter {
    private SwordAuraMotionFilter() {
    }

    /**
     * The blade mod's ordinary moves (those a custom style may hold, and the two aerial openers)
     * for every style, and the Dangaku moves for Dangaku. Slash arts, idle and unknown moves never.
     */
    public static boolean permits(ResourceLocation combo, BladeStyle style) {
        if (combo == null) return false;
        // Any combo that the custom-style policy gives a timing for at STANDARD length counts,
        // whatever the style.
        if (CustomStyleTimingPolicy.timing(combo, CustomBladeLength.STANDARD) != null
                || combo.equals(ComboStateRegistry.AERIAL_RAVE_A1.getId()) || combo.equals(ComboStateRegistry.AERIAL_CLEAVE.getId()))
            return true;
        // Dangaku moves pass only when the blade resolves to DANGAKU; under any other style they
        // send nothing.
        return style == BladeStyle.DANGAKU && DangakuStyleCombat.isSlash(combo);
    }
}
