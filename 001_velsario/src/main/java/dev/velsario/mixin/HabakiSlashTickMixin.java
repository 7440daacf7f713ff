/*
 * Marks the slash effect being ticked in NativeSlashProvenance for the whole of its tick, so hits
 * landed during the tick can be linked to it.
 */
package dev.velsario.mixin;

import dev.velsario.combat.NativeSlashProvenance;

import mods.flammpfeil.slashblade.entity.EntitySlashEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets each slash effect's tick, so the hits it lands are known to come through it: enter at
 * HEAD, exit at RETURN.
 */
@Mixin(value = EntitySlashEffect.class, remap = false)
public abstract class HabakiSlashTickMixin {
    @Inject(method = "m_8119_()V", at = @At("HEAD"))
    private void velsaRio$enterSlash(CallbackInfo callback) {
        // The cast goes through Object because the mixin class is not declared as an
        // EntitySlashEffect.
        NativeSlashProvenance.enter((EntitySlashEffect) (Object) this);
    }

    /** RETURN runs on normal returns only; a tick that throws leaves its entry, as 002's does. */
    @Inject(method = "m_8119_()V", at = @At("RETURN"))
    private void velsaRio$exitSlash(CallbackInfo callback) {
        // exit takes no argument; it closes the entry that enter opened at the start of this tick.
        NativeSlashProvenance.exit();
    }
}
