/*
 * One DeferredRegister for blade_tetra's combo states; classes such as DangakuStyleCombat add
 * entries from static blocks, so they must load first.
 */
package dev.velsario.combat;

import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraftforge.registries.DeferredRegister;

/** blade_tetra's own combo states; their classes add them before the registry fires. */
public final class ModComboStates {
    public static final DeferredRegister<ComboState> COMBOS =
            DeferredRegister.create(ComboState.REGISTRY_KEY, "blade_tetra");

    private ModComboStates() {
    }
}
