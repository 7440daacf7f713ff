/*
 * Redirects the module removal inside the remove schematic so that modular slash blades are
 * refreshed right after a module is taken off. The removed stacks are still returned to the
 * schematic unchanged.
 */
package dev.velsario.mixin;

import dev.velsario.combat.LegacyFusionHandler;
import dev.velsario.forging.NamedBackplate;
import dev.velsario.forging.TreatiseForging;
import dev.velsario.item.ModularSlashBladeItem;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.ItemModule;
import se.mickelus.tetra.module.schematic.RemoveSchematic;

@Mixin(value = RemoveSchematic.class, remap = false)
abstract class NativeRemoveSchematicMixin {
    /**
     * The removal itself runs first, so the cleanup steps see the stack without the module. Items
     * that are not modular slash blades get only the plain removal.
     */
    @Redirect(method = "applyUpgrade",
            at = @At(value = "INVOKE", target = "Lse/mickelus/tetra/module/ItemModule;removeModule(Lnet/minecraft/world/item/ItemStack;)[Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack[] velsaRio$refreshRemovedSlot(ItemModule module, ItemStack stack) {
        ItemStack[] removed = module.removeModule(stack);
        // Only modular slash blades are refreshed. The identifier is updated after the sources are
        // cleared, then legacy migration runs, and last the fusion art follows the pair left.
        if (stack.m_41720_() instanceof ModularSlashBladeItem blade) {
            if ("slashblade/named_backplate".equals(module.getKey())) NamedBackplate.clearSource(stack);
            if ("slashblade/blade".equals(module.getSlot())) TreatiseForging.clearCore(stack);
            IModularItem.updateIdentifier(stack);
            blade.migrateLegacyModules(stack);
            stack.getCapability(ModularSlashBladeItem.BLADESTATE).ifPresent(state -> LegacyFusionHandler.sync(stack, state));
        }
        return removed;
    }
}
