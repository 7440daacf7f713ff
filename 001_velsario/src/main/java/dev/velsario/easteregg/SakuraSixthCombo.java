/*
 * Registers a combo state that copies the frames, motion and speed of the standard sixth hit. It
 * sends both the next input and the timeout to NONE, so the chain stops there. register() has an
 * empty body; calling it loads the class, which runs the static registration.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.ModComboStates;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraftforge.registries.RegistryObject;

/** A terminal copy of the awakened sixth hit that always ends the combo. */
public final class SakuraSixthCombo {
    public static final RegistryObject<ComboState> SIXTH =
            ModComboStates.COMBOS.register("awakened_sakura_b6", () -> {
                ComboState original = ComboStateRegistry.COMBO_B6.get();
                return ComboState.Builder.newInstance()
                        .startAndEnd(original.getStartFrame(), original.getEndFrame())
                        .motionLoc(original.getMotionLoc()).speed(original.getSpeed())
                        .next(user -> ComboStateRegistry.NONE.getId())
                        .nextOfTimeout(user -> ComboStateRegistry.NONE.getId()).build();
            });

    public static void register() {}

    private SakuraSixthCombo() {}
}
