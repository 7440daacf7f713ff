package dev.velsario.customstyle;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraft.resources.ResourceLocation;

/** How long each move of a custom style runs. */
public final class CustomStyleTimingPolicy {
    public record Timing(int effectiveTicks) {
    }

    /** A registered move runs until its timeout; an unknown one has no timeline (null). */
    public static Timing timing(ResourceLocation action, CustomBladeLength length) {
        ComboState state = ComboStateRegistry.REGISTRY.get().getValue(action);
        return state == null ? null : new Timing(state.getTimeoutTicks());
    }

    private CustomStyleTimingPolicy() {
    }
}
