/*
 * Cancels a server player's active blood tendrils at the start of every SlashBlade teleport,
 * before the teleport itself runs.
 */
package dev.velsario.mixin;

import dev.velsario.easteregg.AkatsukiBloodTendrils;

import mods.flammpfeil.slashblade.ability.SlayerStyleArts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SlayerStyleArts.class, remap = false)
public abstract class AkatsukiThreadTeleportMixin {

    @Inject(method = "executeTeleport", at = @At("HEAD"))
    private static void interruptBloodThreads(Entity entity, LivingEntity target, CallbackInfo ci) {
        // Non-player entities are skipped. The active check keeps cancel from being called when no
        // tendrils are running.
        if (entity instanceof ServerPlayer player
                && AkatsukiBloodTendrils.active(player))
            AkatsukiBloodTendrils.cancel(player);
    }
}
