/*
 * Reshapes how the SlashBlade concentration rank gains points and how fast it decays. The
 * DamageSource overload filters and scales credit, then stores the source and a slow flag in
 * per-instance fields around the default call. While those fields are set, any call into the
 * LivingEntity overload quarters positive gains and reports orbiting-sword gains. That overload
 * reports every level change. Separately, the DecayClock tick pushes the rank's last-update time
 * forward while a habaki is held.
 */
package dev.velsario.mixin;

import dev.velsario.combat.HabakiRankRetention;
import dev.velsario.combat.InheritedCombatDamage;
import dev.velsario.easteregg.AkatsukiBloodTendrils;
import dev.velsario.easteregg.SakuraCombatVisuals;
import dev.velsario.easteregg.SoulLegacyDamageGuard;
import dev.velsario.kyouka.KyoukaMirrorSessions;

import mods.flammpfeil.slashblade.capability.concentrationrank.ConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ConcentrationRank.class, remap = false)
public abstract class AwakenedRankConstraintMixin implements IConcentrationRank,
        HabakiRankRetention.DecayClock {

    @Unique
    private DamageSource velsaRio$rankSource;

    @Unique
    private boolean velsaRio$slowRank;
    /**
     * Long.MIN_VALUE means no tick has been seen yet, so the first call always takes the reset
     * branch.
     */
    @Unique
    private long velsaRio$lastDecayTick = Long.MIN_VALUE;
    @Unique
    private boolean velsaRio$heldHabaki;
    @Unique
    private int velsaRio$heldDecayTicks;

    @Override
    public void velsaRio$tickRankDecay(long now, boolean holdingHabaki) {
        // A repeated call within the same game tick is ignored, so the clock advances at most once
        // per tick.
        if (now == velsaRio$lastDecayTick) return;
        // Only an unbroken run counts: the previous call must be on exactly the preceding tick
        // with the habaki held. Any gap or unheld tick resets the counter.
        if (now == velsaRio$lastDecayTick + 1L && velsaRio$heldHabaki) {
            // Example: held at ticks 10, 11 and 12. The counter reaches 2 at tick 12, the
            // last-update time moves one tick forward, but never past now, and counting restarts.
            if (++velsaRio$heldDecayTicks == 2) {
                if (getLastUpdate() < now) setLastUpdte(getLastUpdate() + 1L);
                velsaRio$heldDecayTicks = 0;
            }
        } else velsaRio$heldDecayTicks = 0;
        velsaRio$lastDecayTick = now;
        velsaRio$heldHabaki = holdingHabaki;
    }

    @Override
    public void addRankPoint(LivingEntity user, long point) {
        // Integer division while a fractional-credit source is active: a gain of 10 becomes 2.
        // Losses pass through unchanged.
        if (point > 0 && velsaRio$slowRank) point /= 4;
        long now = user.m_9236_().m_46467_();
        int before = getRank(now).level;
        // A positive gain from the player's own unfired EntitySpiralSwords; the exact-class check
        // excludes subclasses.
        boolean orbitingHit = point > 0 && user instanceof ServerPlayer player
                && velsaRio$rankSource != null
                && velsaRio$rankSource.m_7640_() instanceof EntitySpiralSwords sword
                && sword.getClass() == EntitySpiralSwords.class
                && sword.m_19749_() == player
                && !sword.itFired();
        // Floored at zero so the reported amount is the change measured across the default call,
        // not the requested point.
        long beforePoints = orbitingHit ? Math.max(0, getRankPoint(now)) : 0;
        IConcentrationRank.super.addRankPoint(user, point);
        if (orbitingHit)
            AkatsukiBloodTendrils.orbitingSwordRankGain(
                    (ServerPlayer) user, getRankPoint(now) - beforePoints);
        // The source is null unless the DamageSource overload is in progress.
        KyoukaMirrorSessions.rankChanged(
                user, before, getRank(now).level, velsaRio$rankSource);
    }

    @Override
    public void addRankPoint(DamageSource source) {
        // Inherited and secondary damage never earns rank.
        if (InheritedCombatDamage.isInherited(source)
                || SoulLegacyDamageGuard.isSecondary(source)) return;
        double credit = SakuraCombatVisuals.rankCredit(source);
        // Zero credit grants nothing; credit below 1 turns on quartering.
        if (credit == 0) return;
        // The saved values are restored in finally, so nested calls or a throwing default call
        // leave the outer state intact.
        boolean previousSlow = velsaRio$slowRank;
        velsaRio$slowRank = credit < 1;
        DamageSource previous = velsaRio$rankSource;
        velsaRio$rankSource = source;
        try { IConcentrationRank.super.addRankPoint(source); }
        finally {
            velsaRio$rankSource = previous;
            velsaRio$slowRank = previousSlow;
        }
    }
}
