package dev.velsario.customstyle;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

/** Whether a custom style can be played here: every action must be a combo state this game has. */
public final class ComboCompatibilityResolver {
    private ComboCompatibilityResolver() {
    }

    public static boolean playable(CustomStyleSpec spec) {
        return spec != null && spec.actions().stream().allMatch(ComboStateRegistry.REGISTRY.get()::containsKey);
    }
}
