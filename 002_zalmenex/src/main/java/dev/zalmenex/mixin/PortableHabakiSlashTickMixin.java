/*
 * Hooks m_8119_ of SlashBlade's slash effect entity so PortableHabakiKnockback knows which slash
 * is ticking. Begin and end must pair up on every tick for that per-thread slash stack to stay
 * balanced.
 */
package dev.zalmenex.mixin;

import dev.zalmenex.runtime.PortableHabakiKnockback;

import mods.flammpfeil.slashblade.entity.EntitySlashEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets each slash effect tick, so hits landed during the tick are attributed to that slash:
 * beginSlashTick at HEAD and endSlashTick at RETURN.
 */
@Mixin(value = EntitySlashEffect.class, remap = false)
public abstract class PortableHabakiSlashTickMixin {
    @Inject(method = "m_8119_()V", at = @At("HEAD"))
    private void zalmeNex$beginSlashTick(CallbackInfo callback) {
        // The cast goes through Object because the mixin class does not extend EntitySlashEffect
        // in source, even though at run time this is that entity.
        PortableHabakiKnockback.beginSlashTick((EntitySlashEffect) (Object) this);
    }

    /**
     * RETURN injections run only on normal returns. If the tick throws, endSlashTick is skipped
     * and the slash stays on this thread's stack.
     */
    @Inject(method = "m_8119_()V", at = @At("RETURN"))
    private void zalmeNex$endSlashTick(CallbackInfo callback) {
        PortableHabakiKnockback.endSlashTick();
    }
}
