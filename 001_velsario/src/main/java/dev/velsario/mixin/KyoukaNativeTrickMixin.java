/*
 * Records where an entity stood before a SlashBlade dodge, trick or teleport, and hands that
 * record to KyoukaAfterimages once the move returns. Each move is bracketed by two hooks. A HEAD
 * hook captures a Departure into a thread-local, and a RETURN hook reads, clears and completes it.
 * Dodges and tricks share one per-instance slot; the static teleport uses a separate static slot.
 */
package dev.velsario.mixin;

import dev.velsario.kyouka.KyoukaAfterimages;

import java.util.EnumSet;

import mods.flammpfeil.slashblade.ability.SlayerStyleArts;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SlayerStyleArts.class, remap = false)
public abstract class KyoukaNativeTrickMixin {

    /**
     * Shared by dodge and both tricks on this instance. A nested dodge or trick on the same thread
     * would overwrite the outer capture.
     */
    @Unique
    private final ThreadLocal<KyoukaAfterimages.Departure> velsaRio$departure =
            new ThreadLocal<>();
    /**
     * Static because executeTeleport is static and has no instance to hold state.
     */
    @Unique
    private static final ThreadLocal<KyoukaAfterimages.Departure>
            velsaRio$teleportDeparture = new ThreadLocal<>();

    /**
     * RETURN hooks fire only on normal return. If a move throws, its capture stays in the slot
     * until the next HEAD overwrites it.
     */
    @Inject(method = "handleSprintMove", at = @At("HEAD"))
    private void beforeDodge(ServerPlayer p, EnumSet<InputCommand> commands,
                              CallbackInfoReturnable<Boolean> ci) {
        velsaRio$departure.set(KyoukaAfterimages.capture(p));
    }

    @Inject(method = {"handleBackSprintSneak", "executeTrickUp"},
            at = @At("HEAD"))
    private void beforeTrick(ServerPlayer p, CallbackInfoReturnable<Boolean> ci) {
        velsaRio$departure.set(KyoukaAfterimages.capture(p));
    }

    @Inject(method = "handleSprintMove", at = @At("RETURN"))
    private void afterDodge(ServerPlayer p, EnumSet<InputCommand> commands,
                             CallbackInfoReturnable<Boolean> ci) {
        KyoukaAfterimages.Departure departure = velsaRio$departure.get();
        // Cleared before completing, so the slot is empty for the next move even if completed
        // throws.
        velsaRio$departure.remove();
        // An unset slot yields null, which is passed on as is.
        KyoukaAfterimages.completed(departure);
    }

    @Inject(method = {"handleBackSprintSneak", "executeTrickUp"},
            at = @At("RETURN"))
    private void afterTrick(ServerPlayer p, CallbackInfoReturnable<Boolean> ci) {
        KyoukaAfterimages.Departure departure = velsaRio$departure.get();
        velsaRio$departure.remove();
        KyoukaAfterimages.completed(departure);
    }

    @Inject(method = "executeTeleport", at = @At("HEAD"))
    private static void beforeTeleport(Entity entity, LivingEntity target,
                                        CallbackInfo ci) {
        // Teleport captures the generic entity, not only server players.
        velsaRio$teleportDeparture.set(KyoukaAfterimages.capture(entity));
    }

    @Inject(method = "executeTeleport", at = @At("RETURN"))
    private static void afterTeleport(Entity entity, LivingEntity target,
                                       CallbackInfo ci) {
        KyoukaAfterimages.Departure departure =
                velsaRio$teleportDeparture.get();
        // Cleared before completing, matching the dodge and trick hooks.
        velsaRio$teleportDeparture.remove();
        KyoukaAfterimages.completed(departure);
    }
}
