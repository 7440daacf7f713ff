/*
 * Checks a custom style's action ids against the timing table and the combo state registry.
 */
package dev.velsario.customstyle;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

/** Whether a custom style can be played in this game. */
public final class ComboCompatibilityResolver {
    private ComboCompatibilityResolver() {
    }

    /** Every action needs a timeline and a registered combo state; a null style isn't playable. */
    public static boolean playable(CustomStyleSpec spec) {
        // Timing is checked at STANDARD length only. An empty action list passes allMatch, so it
        // counts as playable.
        return spec != null && spec.actions().stream().allMatch(action ->
                CustomStyleTimingPolicy.timing(action, CustomBladeLength.STANDARD) != null
                        && ComboStateRegistry.REGISTRY.get().containsKey(action));
    }
}
