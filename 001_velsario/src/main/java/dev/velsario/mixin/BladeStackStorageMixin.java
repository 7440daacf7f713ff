/*
 * Swaps ItemStack NBT between a compact and a full form at load and save. Loading decodes the
 * saved compound before ItemStack reads it, and saving re-encodes the finished compound in place.
 */
package dev.velsario.mixin;

import dev.velsario.storage.BladeStackStorage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemStack.class, remap = false)
public abstract class BladeStackStorageMixin {

    /**
     * The tag argument is replaced before the method body runs, so the stack is built from the
     * decoded form.
     */
    @ModifyVariable(method = { "of", "m_41712_" }, at = @At("HEAD"), argsOnly = true)
    private static CompoundTag velsaRio$expandStoredBlade(CompoundTag saved) {
        return BladeStackStorage.decode(saved);
    }

    @Inject(method = { "save", "m_41739_" }, at = @At("RETURN"))
    private void velsaRio$compactStoredBlade(CompoundTag destination,
                                               CallbackInfoReturnable<CompoundTag> callback) {
        CompoundTag saved = callback.getReturnValue();
        CompoundTag compact = BladeStackStorage.encode(saved);
        // Getting the same object back means encoding changed nothing.
        if (compact == saved) return;
        // Only tag and ForgeCaps are copied back. ForgeCaps is removed when the compact form lacks
        // it, so the full capability data is not left beside the compact tag.
        saved.m_128365_("tag", compact.m_128469_("tag"));
        if (compact.m_128441_("ForgeCaps"))
            saved.m_128365_("ForgeCaps", compact.m_128423_("ForgeCaps"));
        else saved.m_128473_("ForgeCaps");
    }
}
