/*
 * Gathers up to three needles at a fixed anchor during a three-tick window, then releases one area
 * burst whose damage grows with the needle count. Callers check accepts before collect and call
 * tick each tick. Tick resolves once the window ends and splits a shared budget across targets,
 * with damage falling off by distance. Each target the burst damages can then pass smaller chain
 * hits to nearby entities, paid from a separate pool. The hit set is shared across all chains, so
 * no entity is struck twice by one burst.
 */
package dev.velsario.easteregg;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class RaikiriNeedleBurst {
    private final Vec3 anchor;
    private final long due;
    private final float damageScale;
    private int needles;
    private boolean resolved;

    RaikiriNeedleBurst(Vec3 anchor, long now, float damageScale) {
        this.anchor = anchor;
        // The window closes three ticks after creation: accepts refuses needles from tick due
        // onward, and tick fires from then on.
        this.due = now + 3;
        this.damageScale = damageScale;
    }

    /**
     * This caps needles at 3, so at resolve it is between 0 and 3; with zero collected, the
     * multipliers below use needles - 1 = -1, giving 0.625 of the base total.
     */
    boolean accepts(long now) { return !resolved && now < due && needles < 3; }
    boolean resolved() { return resolved; }

    void collect(ServerPlayer player, Vec3 needle) {
        needles++;
        AwakenedBladeCombat.visual(player.m_284548_(), SoulLegacyState.Legacy.RAIKIRI, 13,
                needle.m_82520_(0, 0.6, 0), anchor.m_82520_(0, 0.6, 0), needles);
    }

    void tick(ServerPlayer p, long now) {
        if (resolved || now < due) return;
        // Resolved is set before the loaded-area check, so a burst over an unloaded area is
        // dropped rather than retried.
        resolved = true;
        var center = anchor.m_82520_(0, 0.4, 0);
        double radius = RaikiriConfig.BURST_RADIUS.get();
        if (!RaikiriActionObserver.loaded(p.m_284548_(), new AABB(center, center).m_82400_(radius))) return;
        var base = RaikiriConfig.BURST_BUDGET.get().floatValue() * damageScale;
        // Worked example with three needles: total is base × 1.75 and the per-target cap is
        // multiplied by 1 + 2/6 ≈ 1.333.
        var total = base * (1.0f + 0.375f * (needles - 1));
        var cap = RaikiriConfig.BURST_TARGET_CAP.get().floatValue() * damageScale * (1.0f + (needles - 1) / 6.0f);
        var budget = new RaikiriRules.Budget(total, cap);
        // Chain hits draw from their own pool of 3 × damageScale, at most 1.5 × damageScale per
        // entity, so conduction never reduces the burst budget.
        var rain = new RaikiriRules.Budget(3.0f * damageScale, 1.5f * damageScale);
        var targets = RaikiriFieldService.targets(p, center, radius, 4);
        var hit = new HashSet<UUID>();
        // Pre-filling the set with the primary targets keeps conduct from chaining onto an entity
        // the burst already hits.
        targets.forEach(t -> hit.add(t.m_20148_()));
        AwakenedBladeCombat.visual(p.m_284548_(), SoulLegacyState.Legacy.RAIKIRI, 14, center, center.m_82520_(radius, 0, 0), needles);
        p.m_284548_().m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_12089_, SoundSource.PLAYERS, 0.65f, 1.45f);
        for (var target : targets) {
            // Falloff runs linearly from 1 at the center to 0.5 at the radius or beyond; a target
            // halfway out requests 0.75 × cap, and the budget may grant less once the total runs
            // short.
            float falloff = (float) (1.0 - 0.5 * Math.min(1, target.m_20191_().m_82399_().m_82554_(center) / radius));
            float amount = budget.reserve(target.m_20148_(), cap * falloff);
            if (!RaikiriFieldService.damage(p, target, amount, RaikiriFieldService.DamageKind.NEEDLE_BURST)) continue;
            // Only Monster instances get this 6-tick effect at amplifier 2; the Wither and
            // anything in the forge:bosses entity tag are excluded.
            if (target instanceof Monster && !(target instanceof WitherBoss) && !target.m_6095_().m_204039_(BOSS_TAG))
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 2, false, false));
            // Conduction only starts from targets the damage call reported as damaged.
            conduct(p, target, hit, rain);
        }
    }

    private static final TagKey<EntityType<?>> BOSS_TAG =
            TagKey.m_203882_(Registries.f_256939_,
                    ResourceLocation.fromNamespaceAndPath("forge", "bosses"));

    /**
     * Does nothing once the pool is empty or when the world check fails at the source's position;
     * each chained entity must pass the same check at its own position.
     */
    private void conduct(ServerPlayer p, LivingEntity from, Set<UUID> hit, RaikiriRules.Budget budget) {
        if (budget.remaining() <= 0 || !p.m_284548_().m_46758_(from.m_20183_())) return;
        for (var other : RaikiriFieldService.targets(p, from.m_20191_().m_82399_(), 3.0, 32)) {
            if (hit.contains(other.m_20148_()) || !p.m_284548_().m_46758_(other.m_20183_())) continue;
            hit.add(other.m_20148_());
            float amount = budget.reserve(other.m_20148_(), 1.5f * damageScale);
            if (RaikiriFieldService.damage(p, other, amount, RaikiriFieldService.DamageKind.NEEDLE_BURST))
                AwakenedBladeCombat.visual(p.m_284548_(), SoulLegacyState.Legacy.RAIKIRI, 7,
                        from.m_20191_().m_82399_(), other.m_20191_().m_82399_(), 3);
            // Stops scanning as soon as the shared pool is spent.
            if (budget.remaining() <= 0) break;
        }
    }
}
