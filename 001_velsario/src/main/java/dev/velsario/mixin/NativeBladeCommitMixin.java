/*
 * Mixin interface onto the blade state interface that declares no members.
 */
package dev.velsario.mixin;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ISlashBladeState.class, remap = false)
public interface NativeBladeCommitMixin {
}
