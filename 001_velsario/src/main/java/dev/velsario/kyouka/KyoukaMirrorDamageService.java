/*
 * Applies one pending mirror slash from a KyoukaMirrorSessions state to the entity it recorded.
 * The target is looked up again in the owner's level and must still be living, legal, in range and
 * within 3 blocks of the slash anchor (squared 9), and must pass the owner's m_142582_ check. A
 * true m_7313_ result or a cancelled AttackEntityEvent also drops the hit. Damage runs through the
 * same guard wrappers as the afterimage shatter.
 */
package dev.velsario.kyouka;

import dev.velsario.combat.InheritedCombatDamage;
import dev.velsario.easteregg.KyoukaAwakening;
import dev.velsario.easteregg.SoulLegacyDamageGuard;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/** Applies the damage of a pending mirror slash to its recorded target. */
public final class KyoukaMirrorDamageService {
    static void apply(
            KyoukaMirrorSessions.State state, KyoukaMirrorSessions.Pending pending) {
        KyoukaMirrorSessions.LastMirrorSlash slash = pending.slash();
        ServerPlayer p = state.owner;
        if (!(p.m_284548_().m_8791_(slash.target())
                instanceof LivingEntity target)
                || !KyoukaMirrorSessions.legal(p, target)
                || !KyoukaMirrorSessions.inRange(p, target)
                || target.m_20182_().m_82557_(slash.anchor()) > 9
                || !p.m_142582_(target)
                || target.m_7313_(p)
                || MinecraftForge.EVENT_BUS.post(
                        new AttackEntityEvent(p, target))) return;
        // Water slashes deal 40% of the recorded attack, so 10 gives 4; other slashes use
        // KyoukaRules.budget of it.
        float amount = pending.water() ? slash.attack() * 0.4f : KyoukaRules.budget(slash.attack());
        // f_19802_ is zeroed for this call and restored in finally even when the damage call
        // throws.
        int immunity = target.f_19802_;
        try {
            target.f_19802_ = 0;
            boolean hit =
                    SoulLegacyDamageGuard.apply(
                            () ->
                                    InheritedCombatDamage
                                            .apply(
                                                    () ->
                                                    target
                                                                    .m_6469_(
                                                                    KyoukaAwakening.mirrorDamage(
                                                                                    p.m_284548_(),
                                                                                    p),
                                                                            amount)));
            // The visual is skipped when the damage call returns false.
            if (hit)
                WaterMirrorCombat.visual(p, target, 4, 12);
        } finally {
            target.f_19802_ = immunity;
        }
    }

    private KyoukaMirrorDamageService() {}
}
