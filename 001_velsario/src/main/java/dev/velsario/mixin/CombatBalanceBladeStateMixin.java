/*
 * Routes SlashBlade blade-state combo logic through this mod's combat handlers. Each override
 * hands the default interface behaviour to a handler as a lambda, and that handler decides whether
 * and when it runs. Some overrides add bookkeeping before or after. A per-instance motion revision
 * counts completed setComboSeq calls and is exposed through NativeFusionEngine.MotionRevision, so
 * callers can tell whether the sequence was set between two reads.
 */
package dev.velsario.mixin;

import com.mojang.logging.LogUtils;

import dev.velsario.combat.CombatBalanceRuntime;
import dev.velsario.combat.NativeFusionEngine;
import dev.velsario.combat.ProgrammaticFusionHandler;
import dev.velsario.customstyle.CustomComboRouter;
import dev.velsario.easteregg.AkatsukiBloodBlade;

import java.util.Map;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeState;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SlashBladeState.class, remap = false)
public abstract class CombatBalanceBladeStateMixin
        implements ISlashBladeState, NativeFusionEngine.MotionRevision {

    /**
     * Incremented on every setComboSeq return, even when the same sequence is set again; never
     * reset.
     */
    @Unique
    private long velsaRio$motionRevision;

    @Override
    public long velsaRio$motionRevision() { return velsaRio$motionRevision; }

    @Inject(method = "setComboSeq", at = @At("RETURN"))
    private void velsaRio$recordMotion(ResourceLocation next, CallbackInfo callback) {
        velsaRio$motionRevision++;
    }

    @Override
    public ResourceLocation doChargeAction(LivingEntity user, int elapsed) {
        // The default charge action is nested two deep. CombatBalanceRuntime.slashArt wraps
        // ProgrammaticFusionHandler.charge, which receives the default as its fallback.
        ResourceLocation result = CombatBalanceRuntime.slashArt(
                user, () -> ProgrammaticFusionHandler.charge(
                        this, user, elapsed,
                        () -> ISlashBladeState.super.doChargeAction(user, elapsed)));
        // Any result other than the NONE combo interrupts the user's custom combo route.
        if (!result.equals(ComboStateRegistry.NONE.getId()))
            CustomComboRouter.interrupt(user);
        return result;
    }

    @Override
    public void updateComboSeq(LivingEntity user, ResourceLocation next) {
        // Runs before the fusion handler and outside the blood-blade observation.
        CombatBalanceRuntime.prepareCombo(this, user, next);
        // Try-with-resources closes the observation even if the update throws. committed is
        // reached only when the motion call returns normally.
        try (AkatsukiBloodBlade.Motion motion = AkatsukiBloodBlade.observe(user)) {
            ProgrammaticFusionHandler.motion(this, user, next,
                    () -> ISlashBladeState.super.updateComboSeq(user, next));
            motion.committed(this);
        }
    }

    @Override
    public SlashArts getSlashArts() {
        // A non-null contextual art takes precedence over the blade's own.
        SlashArts source = ProgrammaticFusionHandler.contextualArt(this);
        return source != null ? source : ISlashBladeState.super.getSlashArts();
    }

    @Override
    public Map.Entry<Integer, ResourceLocation> resolvCurrentComboStateTicks(LivingEntity user) {
        return ProgrammaticFusionHandler.resolveTimeout(
                this, user, () -> ISlashBladeState.super.resolvCurrentComboStateTicks(user));
    }

    @Override
    public ResourceLocation progressCombo(LivingEntity user, boolean virtual) {
        // Virtual calls skip the ordinary-combo hook.
        if (!virtual) CombatBalanceRuntime.ordinaryCombo(user);
        // Captured only for the debug log, which compares it with the returned and actually stored
        // sequence.
        ResourceLocation before = getComboSeq();
        ResourceLocation result = CustomComboRouter.progress(
                this, user, virtual,
                () -> ISlashBladeState.super.progressCombo(user, virtual));
        // Enabled only when the system property blade_tetra.customStyleDebug is set to true.
        if (Boolean.getBoolean("blade_tetra.customStyleDebug"))
            LogUtils.getLogger().info(
                    "CUSTOM_PROGRESS side={} tick={} virtual={} before={} result={} actual={} entered={}",
                    user.m_9236_().m_5776_() ? "client" : "server",
                    user.m_9236_().m_46467_(), virtual, before, result,
                    getComboSeq(), getLastActionTime());
        return result;
    }
}
