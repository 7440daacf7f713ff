/*
 * Registers one SlashArts entry under blade_tetra, named by what
 * SealedFusionSources.SOURCE_DISPATCHER.m_135815_() returns. The entry leaves its normal and just
 * combo choices to ProgrammaticFusionHandler, and it costs SealedFusionSources.RELEASE_COST.
 */
package dev.velsario.registry;

import dev.velsario.combat.ProgrammaticFusionHandler;
import dev.velsario.combat.SealedFusionSources;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModSlashBladeAbilities {
    public static final DeferredRegister<SlashArts> ARTS = DeferredRegister.create(SlashArts.REGISTRY_KEY, "blade_tetra");

    /**
     * The fusion dispatcher: its normal and just combos are chosen by the fusion engine for each
     * user, its super combo is always NONE.
     */
    public static final RegistryObject<SlashArts> PROGRAMMATIC_FUSION = ARTS.register(
            SealedFusionSources.SOURCE_DISPATCHER.m_135815_(),
            () -> new SlashArts(ProgrammaticFusionHandler::normalCombo)
                    .setComboStateJust(ProgrammaticFusionHandler::justCombo)
                    .setComboStateSuper(user -> ComboStateRegistry.NONE.getId())
                    .setProudSoulCost(SealedFusionSources.RELEASE_COST));

    private ModSlashBladeAbilities() {
    }
}
