/*
 * Holds one player's thunder armor state. Start spends rank points and applies the armor effect
 * for 160 ticks; tick keeps it alive while the rank holds, charging upkeep and firing periodic
 * discharges; stop clears both the state and the effect. The expires field doubles as the active
 * flag, with zero meaning off. Each discharge strikes the targets found around the player, and at
 * most one chain hit per discharge passes from a struck target to a fresh entity.
 */
package dev.velsario.easteregg;

import dev.velsario.config.GameplayConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

final class RaikiriThunderArmor {
    private long expires, nextDischarge, nextUpkeep;
    private float attack;
    private int dischargeInterval;

    boolean active() { return expires != 0; }

    void start(ServerPlayer p) {
        // Refuses to start while already active, or while the effect is already present from
        // another source.
        if (active() || p.m_21023_(RaikiriThunderArmorEffect.ARMOR.get())) return;
        IConcentrationRank rank = p.getCapability(CapabilityConcentrationRank.RANK_POINT).orElse(null);
        long now = p.m_9236_().m_46467_();
        // The cost is 60 only when rank costs are enabled; at 0, armorCanStart reduces to grade 4
        // and four units of points.
        int cost = GameplayConfig.ENABLE_AWAKENED_RANK_COSTS.get() ? 60 : 0;
        if (rank == null || !RaikiriRules.armorCanStart(rank.getRankPoint(now), rank.getUnitCapacity(), rank.getRank(now).level, cost)) {
            p.m_5661_(Component.m_237115_("message.blade_tetra.raikiri.armor_need_rank"), true);
            return;
        }
        // The effect is applied before any points are taken, so a rejected effect costs nothing.
        if (!p.m_7292_(new MobEffectInstance(RaikiriThunderArmorEffect.ARMOR.get(), 160, 0, false, false, true))) return;
        rank.addRankPoint(p, -cost);
        // Attack is captured once at start and sets the discharge interval; for example, a tempo
        // step of 3 gives 14 ticks.
        attack = AwakenedAttackScaling.attack(p);
        dischargeInterval = 20 - 2 * AwakenedAttackScaling.tempoStep(attack);
        expires = now + 160;
        // The first discharge and the first upkeep both come 20 ticks after start.
        nextDischarge = nextUpkeep = now + 20;
        SoulActivityService.triggered(p, p.m_21205_(), SoulLegacyState.Legacy.RAIKIRI);
        p.m_5661_(Component.m_237115_("message.blade_tetra.raikiri.armor_start"), true);
    }

    void stop(ServerPlayer p) {
        boolean was = active();
        // Expires is cleared even for a null player, so the state resets without touching an
        // entity; the end message only appears if the armor was active.
        expires = 0;
        if (p == null) return;
        p.m_21195_(RaikiriThunderArmorEffect.ARMOR.get());
        if (was) p.m_5661_(Component.m_237115_("message.blade_tetra.raikiri.armor_end"), true);
    }

    void tick(ServerPlayer p) {
        if (!active()) return;
        long now = p.m_9236_().m_46467_();
        IConcentrationRank rank = p.getCapability(CapabilityConcentrationRank.RANK_POINT).orElse(null);
        // Ends the armor if time is up, the effect was removed elsewhere, the rank capability is
        // gone, or the rank fell below the sustain threshold.
        if (now >= expires || !p.m_21023_(RaikiriThunderArmorEffect.ARMOR.get()) || rank == null ||
                !RaikiriRules.armorCanSustain(rank.getRankPoint(now), rank.getUnitCapacity(), rank.getRank(now).level)) { stop(p); return; }
        if (now >= nextUpkeep) {
            int cost = GameplayConfig.ENABLE_AWAKENED_RANK_COSTS.get() ? 30 : 0;
            // Upkeep is 30 points every 20 ticks, checked against the balance after payment, so
            // paying never leaves less than three units.
            if (!RaikiriRules.armorCanSustain(rank.getRankPoint(now) - cost, rank.getUnitCapacity(), rank.getRank(now).level)) { stop(p); return; }
            rank.addRankPoint(p, -cost);
            nextUpkeep = now + 20;
        }
        if (now < nextDischarge) return;
        nextDischarge = now + dischargeInterval;
        List<LivingEntity> primary = RaikiriFieldService.targets(p, p.m_20191_().m_82399_(), 4.0, 2);
        Set<UUID> hit = new HashSet<>();
        primary.forEach(t -> hit.add(t.m_20148_()));
        boolean conducted = false;
        for (var target : primary) {
            // Each primary target takes attack / 6. Only a target actually struck that passes the
            // world check can conduct, and the conducted flag limits this to one chain per
            // discharge.
            if (!strike(p, p, target, attack / 6.0f) || conducted || !p.m_284548_().m_46758_(target.m_20183_())) continue;
            for (var other : RaikiriFieldService.targets(p, target.m_20191_().m_82399_(), 3.0, 32)) {
                if (hit.contains(other.m_20148_()) || !p.m_284548_().m_46758_(other.m_20183_())) continue;
                hit.add(other.m_20148_());
                conducted = true;
                // The chain takes the first eligible entity found around the target, for attack /
                // 12, half the primary damage.
                strike(p, target, other, attack / 12.0f);
                break;
            }
        }
    }

    private boolean strike(ServerPlayer p, LivingEntity from, LivingEntity target, float amount) {
        if (!RaikiriFieldService.damage(p, target, amount, RaikiriFieldService.DamageKind.ARMOR_DISCHARGE)) return false;
        // The last visual argument is 2 for a strike from the player and 3 for a chained strike.
        AwakenedBladeCombat.visual(p.m_284548_(), SoulLegacyState.Legacy.RAIKIRI, 7, from.m_20191_().m_82399_(),
                target.m_20191_().m_82399_(), from == p ? 2 : 3);
        return true;
    }
}
