/*
 * Lets armored players trade air supply for damage reduction. While armored, breathe forces air to
 * drain and ends the armor when air runs short. defend lowers incoming damage by what the
 * per-player budget allows and records a pending Payment. finish later settles that payment: only
 * a hit that was not canceled and actually lowered health commits to the budget and costs 20 air.
 * prune and clear reset the shared maps.
 */
package dev.velsario.kyouka;

import dev.velsario.network.KyoukaVfxPacket;
import dev.velsario.network.ModNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Spends air supply to reduce damage taken while the water mirror armor is active. */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class WaterMirrorCombat {
    /**
     * Per-player budgets that persist across hits; the server is kept so prune can read the level
     * time.
     */
    private static final Map<UUID, Ledger> DEFENSE = new HashMap<>();
    /**
     * At most one pending payment per player between defend and finish.
     */
    private static final Map<UUID, Payment> PAYMENTS = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void breathe(LivingBreatheEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !KyoukaMirrorSessions.armored(player)) return;
        // Ends the armor once air cannot cover the next consumption; e.g. air 4 with a consume
        // amount of 4 ends it.
        if (player.m_20146_() <= Math.max(1, event.getConsumeAirAmount())) {
            KyoukaMirrorSessions.State session = KyoukaMirrorSessions.STATES.get(player.m_20148_());
            if (session != null) KyoukaMirrorSessions.endArmor(session);
        } else if (!player.m_21023_(MobEffects.f_19608_)
                && !player.m_21023_(MobEffects.f_19592_)
                && !player.m_150110_().f_35934_) {
            // Refusing breath makes air drain even out of water, unless one of the two effects or
            // the abilities flag is present.
            event.setCanBreathe(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST) public static void defend(LivingDamageEvent event) {
        // Skips non-positive damage, the two excluded damage type tags, and players with a payment
        // still pending, so one hit never reduces twice.
        if (!(event.getEntity() instanceof ServerPlayer player) || !KyoukaMirrorSessions.armored(player)
                || event.getAmount() <= 0F
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)
                || event.getSource().m_269533_(DamageTypeTags.f_268437_)
                || PAYMENTS.containsKey(player.m_20148_())) return;
        // Uses the same level clock that prune reads, so ledgers age consistently.
        long tick = player.m_20194_().m_129783_().m_46467_();
        Ledger ledger = DEFENSE.computeIfAbsent(player.m_20148_(),
            id -> new Ledger(new WaterMirrorDefenseBudget(), player.m_20194_()));
        float reduction = ledger.budget.available(tick, event.getAmount(), player.m_20146_(), player.m_6062_());
        if (reduction <= 0F) return;
        // Records health before damage so finish can verify the hit actually landed.
        PAYMENTS.put(player.m_20148_(), new Payment(player, event, player.m_21223_(), reduction, tick));
        // E.g. 10 damage at full air with an empty budget gives a reduction of 3, leaving 7.
        event.setAmount(event.getAmount() - reduction);
    }

    public static void finish(ServerPlayer player) {
        Payment payment = PAYMENTS.remove(player.m_20148_());
        if (payment == null) return;
        // A canceled, zeroed or non-harming hit is discarded without charging the budget or air.
        if (payment.event.isCanceled() || payment.event.getAmount() <= 0F || player.m_21223_() >= payment.health) return;
        // The ledger exists because defend created it before recording the payment.
        DEFENSE.get(player.m_20148_()).budget.commit(payment.tick, payment.saved);
        player.m_20301_(Math.max(0, player.m_20146_() - 20));
        Entity attacker = payment.event.getSource().m_7639_();
        // Effect kind 6 for 12 ticks; the target id is -1 when the source has no attacker.
        visualAt(player, player.m_20182_(), 6,
            attacker == null ? -1 : attacker.m_19879_(), 12, player.m_217043_().m_188502_());
        if (player.m_20146_() <= 0) {
            KyoukaMirrorSessions.State session = KyoukaMirrorSessions.STATES.get(player.m_20148_());
            if (session != null) KyoukaMirrorSessions.endArmor(session);
        }
    }

    /**
     * Drops every pending payment, and removes ledgers whose budget has fully expired.
     */
    static void prune() {
        PAYMENTS.clear();
        DEFENSE.values().removeIf(ledger -> ledger.budget.expired(ledger.server.m_129783_().m_46467_()));
    }

    static void visual(ServerPlayer player, LivingEntity target, int kind, int duration) {
        visualAt(player, target.m_20182_(), kind, target.m_19879_(), duration, player.m_217043_().m_188502_());
    }

    /**
     * Sends to clients within 96 blocks in the player's dimension; each packet gets a fresh random
     * UUID.
     */
    static void visualAt(ServerPlayer player, Vec3 position, int kind, int target, int duration, int seed) {
        ModNetwork.CHANNEL.send(PacketDistributor.NEAR.with(
            () -> new PacketDistributor.TargetPoint(position.f_82479_, position.f_82480_, position.f_82481_, 96D,
                player.m_9236_().m_46472_())),
            new KyoukaVfxPacket(kind, position.f_82479_, position.f_82480_, position.f_82481_, player.m_19879_(),
                target, 1F, duration, seed, player.m_9236_().m_46472_().m_135782_(), player.m_9236_().m_46467_(),
                UUID.randomUUID()));
    }

    static void clear() {
        DEFENSE.clear();
        PAYMENTS.clear();
    }

    private record Ledger(WaterMirrorDefenseBudget budget, MinecraftServer server) {}
    private record Payment(ServerPlayer player, LivingDamageEvent event, float health, float saved, long tick) {}

    private WaterMirrorCombat() {}
}
