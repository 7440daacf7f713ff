/*
 * Translates the move chosen by StyleBranchRules into a SlashBlade combo state id, with null
 * meaning no common move applies.
 */
package dev.zalmenex.runtime;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.resources.ResourceLocation;

/// Maps a common move to the matching SlashBlade combo state id.
final class StyleCommonCommands {
    private StyleCommonCommands() {
    }

    static ResourceLocation resolve(
            final StyleBranchRules.Intent intent,
            final boolean grounded,
            final boolean rightClick
    ) {
        return switch (StyleBranchRules.commonMove(intent, grounded, rightClick)) {
            // Callers must handle null. The switch is exhaustive, so a new move kind will not
            // compile until it is mapped.
            case NONE -> null;
            case UPPER -> ComboStateRegistry.UPPERSLASH.getId();
            case CLEAVE -> ComboStateRegistry.AERIAL_CLEAVE.getId();
            case RAPID -> ComboStateRegistry.RAPID_SLASH.getId();
        };
    }
}
