/*
 * Installs a module in one slot of a modular item and stores its variant under a key built from
 * the module name. For example, "slashblade/legacy_saya" keeps its variant under
 * "slashblade/legacy_saya_material".
 */
package dev.velsario.item;

import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.items.modular.IModularItem;

public final class BladeModuleMigration {
    /**
     * Puts the module into the slot with its variant under "&lt;module&gt;_material". The caller
     * refreshes the identifier once every module is in.
     */
    public static void installModule(ItemStack stack, String slot, String module, String variant) {
        IModularItem.putModuleInSlot(stack, slot, module, module + "_material", variant);
    }

    private BladeModuleMigration() {}
}
