/*
 * Routes the blade state's charge action, combo update, slash-art lookup and combo-timeout
 * resolution through PortableFusion.ENGINE, passing each call a fallback that runs the interface's
 * default behaviour. It also keeps a per-state counter, raised after each setComboSeq call
 * returns, and exposes it to the engine through MotionRevision.
 */
package dev.zalmenex.mixin;

import dev.zalmenex.runtime.NativeFusionEngine;
import dev.zalmenex.runtime.PortableFusion;

import java.util.Map;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SlashBladeState.class, remap = false)
public abstract class PortableFusionBladeStateMixin
        implements ISlashBladeState, NativeFusionEngine.MotionRevision {
    /**
     * Starts at zero for each blade state and only ever increases; it is never reset.
     */
    @Unique private long zalmeNex$motionRevision;

    @Override
    public long velsaRio$motionRevision() {
        return zalmeNex$motionRevision;
    }

    /**
     * A RETURN injection counts only calls that return normally; a setComboSeq that throws leaves
     * the revision unchanged.
     */
    @Inject(method = "setComboSeq", at = @At("RETURN"))
    private void zalmeNex$recordMotion(ResourceLocation next, CallbackInfo callback) {
        this.zalmeNex$motionRevision++;
    }

    @Override
    public ResourceLocation doChargeAction(LivingEntity user, int charge) {
        return PortableFusion.ENGINE.charge(this, user, charge,
                () -> ISlashBladeState.super.doChargeAction(user, charge));
    }

    @Override
    public void updateComboSeq(LivingEntity user, ResourceLocation next) {
        PortableFusion.ENGINE.motion(this, user, next,
                () -> ISlashBladeState.super.updateComboSeq(user, next));
    }

    @Override
    public SlashArts getSlashArts() {
        SlashArts contextual = PortableFusion.ENGINE.contextualArt(this);
        // A null from the engine means it has no contextual art for this state, so the blade's own
        // slash art is used.
        return contextual != null ? contextual : ISlashBladeState.super.getSlashArts();
    }

    @Override
    public Map.Entry<Integer, ResourceLocation> resolvCurrentComboStateTicks(LivingEntity user) {
        return PortableFusion.ENGINE.resolveTimeout(this, user,
                () -> ISlashBladeState.super.resolvCurrentComboStateTicks(user));
    }
}
