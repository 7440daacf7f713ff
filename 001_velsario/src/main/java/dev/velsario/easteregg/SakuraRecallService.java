/*
 * Runs a server-side charged strike for each player. start checks the target, measures the
 * headroom above it and plans a rank-point budget. Each player tick then drains points, raises the
 * tier, tracks an anchor, releases, strikes and blooms, and sends each phase to tracking clients.
 * All sessions live in one static map keyed by player UUID. cancel refunds and notifies, while
 * tick drops a finished sequence silently, and logout, death, dimension change and server stop all
 * go through cancel.
 */
package dev.velsario.easteregg;

import com.mojang.logging.LogUtils;

import dev.velsario.config.GameplayConfig;
import dev.velsario.network.ModNetwork;
import dev.velsario.network.SakuraRecallPacket;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SakuraRecallService {
    /**
     * Holds one session per player, and start refuses a second while one exists. An entry leaves
     * the map through cancel, or in tick once release plus the rush, bloom and return spans have
     * passed.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * Charging means a session exists but its release is still -1.
     */
    public static boolean charging(ServerPlayer p) { Session s = SESSIONS.get(p.m_20148_()); return s != null && s.release < 0; }
    public static boolean active(ServerPlayer p) { return SESSIONS.containsKey(p.m_20148_()); }
    /**
     * With a session, the full length is the charge ticks plus the three post-release spans; with
     * none it falls back to 14.
     */
    public static int duration(ServerPlayer p) { Session s = SESSIONS.get(p.m_20148_()); return s == null ? 14 : s.releaseTicks + SakuraRecallSequence.RUSH + SakuraRecallSequence.BLOOM + SakuraRecallSequence.RETURN; }

    /**
     * A target qualifies only if the shard service accepts it, its m_6097_ check holds, the
     * player's own attack damage source can hurt it, it is within SEARCH_RANGE (compared squared)
     * and its block position is loaded. start checks this once and every charge tick checks it
     * again.
     */
    static boolean valid(ServerPlayer p, LivingEntity target) {
        return SakuraShardAttackService.validTarget(p, target) && target.m_6097_()
                && !target.m_6673_(p.m_269291_().m_269075_(p)) && p.m_20280_(target) <= SakuraRecallSequence.SEARCH_RANGE * SakuraRecallSequence.SEARCH_RANGE
                && p.m_284548_().m_46805_(target.m_20183_());
    }

    /**
     * Returns false with no side effects when any precondition fails. On success the session is
     * stored before the START packet, which reads its fields.
     */
    static boolean start(ServerPlayer p, ItemStack blade, LivingEntity target) {
        if (active(p) || target == null || !valid(p, target)
                || SakuraInfiniteDanceSA.active(p, blade)) return false;
        float attack = (float) p.m_21133_(Attributes.f_22281_);
        if (!Float.isFinite(attack) || attack <= 0) return false;
        if (!blade.getCapability(ItemSlashBlade.BLADESTATE).map(b -> !b.isBroken() && !b.isSealed()).orElse(false)) return false;
        Vec3 center = target.m_20191_().m_82399_();
        // The headroom probe casts from the target's box center straight up by half its height
        // plus 2.5, capped at 15. For a 1.8-tall target the probe is 3.4 blocks. A ceiling 2.0
        // above the center gives height 2.0 - 0.55 = 1.45, while open sky keeps the full 3.4.
        Vec3 top = center.m_82520_(0, Math.min(15, target.m_20206_() * 0.5 + 2.5), 0);
        BlockHitResult roof = p.m_9236_().m_45547_(new ClipContext(center, top,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        float height = (float)(roof.m_6662_() == HitResult.Type.MISS ? top.f_82480_ - center.f_82480_
                : roof.m_82450_().f_82480_ - center.f_82480_ - 0.55);
        // The strike traces down from anchor plus height, so less than 0.4 blocks of room refuses
        // the start.
        if (height < 0.4) return false;
        // plan[0] is the cost of one second, twice the half-second cost at the current rank grade.
        // plan[1] is the budget: the player's non-negative rank points when costs are on, or three
        // costs when they are off, which reaches the top tier. Without the capability the budget
        // is 0, which keeps the tier at 0.
        long[] plan = p.getCapability(CapabilityConcentrationRank.RANK_POINT).map(r -> {
            int grade = r.getRank(p.m_9236_().m_46467_()).level;
            int cost = 2 * SakuraFlowRules.halfSecondCost(grade, GameplayConfig.AWAKENED_SAKURA_BURN_POINTS_PER_SECOND.get());
            long points = GameplayConfig.ENABLE_AWAKENED_RANK_COSTS.get()
                    ? r.getRankPoint(p.m_9236_().m_46467_()) : Long.MAX_VALUE;
            return new long[]{cost, GameplayConfig.ENABLE_AWAKENED_RANK_COSTS.get()
                    ? Math.max(0, points) : cost * 3L};
        }).orElse(new long[]{120, 0});
        Session s = new Session(p, blade, target, attack, height, (int)plan[0], plan[1]);
        SESSIONS.put(p.m_20148_(), s);
        send(s, SakuraRecallPacket.Kind.START, s.maxTier);
        return true;
    }

    /**
     * Packets go to the owner and everyone tracking them, and are dropped when the packet's own
     * valid check fails.
     */
    private static void send(Session s, SakuraRecallPacket.Kind kind, int tier) {
        SakuraRecallPacket packet = new SakuraRecallPacket(s.owner.m_20148_(),
                s.blade.m_41784_().m_128461_("id"), s.slot, s.dimension.m_135782_(), s.sequence,
                s.started, s.owner.m_9236_().m_46467_(), kind, tier,
                s.target.m_19879_(), s.anchor, s.height, s.releaseTicks);
        if (packet.valid()) ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF
                .with(() -> s.owner), packet);
    }

    /**
     * Returns at once when no session exists, so calling it twice does nothing the second time.
     */
    public static void cancel(ServerPlayer p) {
        Session s = SESSIONS.remove(p.m_20148_());
        if (s == null) return;
        // A released charge keeps its payment; points spent on an unreleased charge are refunded.
        if (s.paidRank && s.release < 0 && s.spent > 0 && p.m_6084_()) p.getCapability(
                CapabilityConcentrationRank.RANK_POINT).ifPresent(r -> r.addRankPoint(p, s.spent));
        // Clients are only notified while the player is still in the session's dimension.
        if (p.m_9236_().m_46472_().equals(s.dimension))
            send(s, SakuraRecallPacket.Kind.CANCEL, s.tier);
        // Hands the stance back over 12 ticks whatever phase the session was in, including a
        // released session cut short in tick.
        SakuraStanceController.returnRecall(p, 12);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase on server players is handled, so a session advances once per tick.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        Session s = SESSIONS.get(p.m_20148_()); if (s == null) return;
        long now = p.m_9236_().m_46467_();
        // A sequence that has run through its rush, bloom and return spans is removed without
        // cancel, so no refund, CANCEL packet or stance return happens.
        if (s.release >= 0 && now >= s.release + SakuraRecallSequence.RUSH + SakuraRecallSequence.BLOOM + SakuraRecallSequence.RETURN) {
            SESSIONS.remove(p.m_20148_());
            return;
        }
        // Any of these aborts through cancel: game time before the start, more than 180 ticks
        // since the start, the blade no longer held as recorded, or the stance no longer
        // reassembling. These checks still run after release.
        if (now < s.started || now - s.started > 180 || !s.held()
                || !SakuraStanceController.reassembling(p)) { cancel(p); return; }
        if (s.release < 0) {
            // While charging, the target must stay valid and within LEASH of where it stood at
            // start.
            if (!valid(p, s.target)
                    || s.target.m_20191_().m_82399_().m_82557_(s.origin) > SakuraRecallSequence.LEASH * SakuraRecallSequence.LEASH) {
                cancel(p); return;
            }
            long age = now - s.started;
            // due is the total burn owed by this age, and only the gap above spent is charged now.
            long due = SakuraRecallSequence.burnDue(s.burnBudget, age, s.releaseTicks);
            if (due > s.spent) {
                // With rank costs on, the player pays at most what they hold and that amount is
                // deducted; with costs off the whole gap is credited free. A missing capability
                // pays nothing. For example, due 90, spent 60 and 20 points held give a payment of
                // 20 and spent 80.
                long payment = p.getCapability(CapabilityConcentrationRank.RANK_POINT).map(r -> {
                    long amount = Math.min(due - s.spent, Math.max(0, r.getRankPoint(now)));
                    if (s.paidRank) r.addRankPoint(p, -amount);
                    return s.paidRank ? amount : due - s.spent;
                }).orElse(0L);
                s.spent += payment;
                // An insufficient payment caps the budget at what was actually paid.
                if (s.spent < due) s.burnBudget = s.spent;
            }
            // Tier is the paid share of the budget scaled to maxTier and capped at 3: budget 300,
            // maxTier 3 and spent 150 give 150*3/300 = 1. A zero budget skips the division and
            // stays at tier 0.
            int tier = s.budget == 0 ? 0 : (int) Math.min(3,
                    s.spent * s.maxTier / s.budget);
            // Tier never falls. Each rise sends STAGE and a chime whose pitch climbs 0.25 per
            // tier.
            if (tier > s.tier) {
                s.tier = tier;
                send(s, SakuraRecallPacket.Kind.STAGE, s.tier);
                p.m_284548_().m_5594_(null, s.target.m_20183_(), SoundEvents.f_144243_,
                        SoundSource.PLAYERS, 0.6f, 0.8f + s.tier * 0.25f);
            }
            // Release once the charge time has elapsed.
            if (s.release < 0 && age >= s.releaseTicks) s.release = now;
            // Until LOCK ticks before release the anchor chases the target's center. It covers the
            // whole gap when that is within TRACK_STEP, and moves TRACK_STEP along it otherwise.
            // From lockAt on it stays put, giving the strike a fixed point.
            long lockAt = s.started + s.releaseTicks - SakuraRecallSequence.LOCK;
            if (now < lockAt) {
                Vec3 delta = s.target.m_20191_().m_82399_().m_82546_(s.anchor);
                s.anchor = s.anchor.m_82549_(delta.m_82553_() <= SakuraRecallSequence.TRACK_STEP ? delta
                        : delta.m_82541_().m_82490_(SakuraRecallSequence.TRACK_STEP));
            }
            // Locator shots fire at ages 12, 28, 44 and on every 16 ticks, and stop once the lock
            // window begins.
            if (s.release < 0 && age >= 12 && age < s.releaseTicks - SakuraRecallSequence.LOCK && age % 16 == 12)
                SakuraShardAttackService.locator(p, s.target, s.anchor.m_82520_(0, s.height, 0), s.attack);
            // Runs only on the tick release is set, because the enclosing block needs release to
            // be -1 on entry. So RELEASE, its sound and the stance return happen once.
            if (s.release >= 0) {
                send(s, SakuraRecallPacket.Kind.RELEASE, s.tier);
                p.m_284548_().m_5594_(null, s.target.m_20183_(), SoundEvents.f_12317_,
                        SoundSource.PLAYERS, 0.8f, 0.6f);
                SakuraStanceController.returnRecall(p, SakuraRecallSequence.RUSH + SakuraRecallSequence.BLOOM + SakuraRecallSequence.RETURN);
            }
        }
        if (s.release < 0) return;
        // The strike and the bloom split this total 30/70.
        float total = (float)(s.attack * SakuraRecallSequence.multiplier(s.tier)
                * GameplayConfig.SAKURA_RECALL_DAMAGE_SCALE.get());
        // struck is set even if the hit misses, so the strike is tried exactly once.
        if (!s.struck && now >= s.release + SakuraRecallSequence.RUSH) {
            s.struck = true;
            // The strike only lands on time, near the anchor, with a clear path from above.
            if (now <= s.release + SakuraRecallSequence.RUSH + 1 && valid(p, s.target)
                    && s.target.m_20191_().m_82399_().m_82557_(s.anchor) <= 2.25 && p.m_9236_().m_45547_(new ClipContext(
                            s.anchor.m_82520_(0, s.height, 0), s.anchor,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_()
                    == HitResult.Type.MISS) {
                // Only a strike that actually lowered health counts as a hit, and only a hit
                // allows the bloom.
                s.hit = damage(p, s.target, total * .3f, true);
                if (s.hit) { send(s, SakuraRecallPacket.Kind.HIT, s.tier); sound(s); }
            }
        }
        // bloomed is set first so the bloom runs at most once, and at most one tick late.
        if (s.struck && !s.bloomed && now >= s.release + SakuraRecallSequence.RUSH + SakuraRecallSequence.BLOOM) {
            s.bloomed = true;
            // The bloom follows only a landed strike and also hits up to four nearby mobs.
            if (s.hit && now <= s.release + SakuraRecallSequence.RUSH + SakuraRecallSequence.BLOOM + 1) {
                // The target's own 70% share needs it alive, valid and within 2.5 blocks of the
                // anchor.
                if (s.target.m_6084_() && valid(p, s.target)
                        && s.target.m_20191_().m_82399_().m_82557_(s.anchor) <= 6.25)
                    damage(p, s.target, total * .7f, true);
                // Other mobs come from a box reaching 2.5 around the anchor. They are filtered to
                // the 2.5-block sphere and sorted nearest first, so the four closest are hit. They
                // are not followups, so their hurt cooldown is left as it is.
                List<Mob> others = p.m_284548_().m_6443_(Mob.class,
                        new AABB(s.anchor, s.anchor).m_82400_(2.5), m -> m != s.target
                                && valid(p, m)
                                && m.m_20191_().m_82399_().m_82557_(s.anchor) <= 6.25);
                others.sort(Comparator.comparingDouble(m -> m.m_20238_(s.anchor)));
                for (int i = 0; i < Math.min(4, others.size()); i++)
                    damage(p, others.get(i), total * .7f, false);
                send(s, SakuraRecallPacket.Kind.BLOOM, s.tier);
                LogUtils.getLogger().debug("SAKURA_BLOOM owner={} sequence={} targetAlive={} tier={}",
                        p.m_36316_().getName(), s.sequence, s.target.m_6084_(), s.tier);
                p.m_284548_().m_5594_(null, BlockPos.m_274446_(s.anchor), SoundEvents.f_11913_,
                        SoundSource.PLAYERS, 0.8f + s.tier * 0.15f, 1.1f - s.tier * 0.1f);
                // The particle count grows by 6 per tier, from 18 at tier 0 to 36 at tier 3.
                p.m_284548_().m_8767_(ParticleTypes.f_276452_, s.anchor.f_82479_,
                        s.anchor.f_82480_, s.anchor.f_82481_, 18 + s.tier * 6,
                        0.8, 0.8, 0.8, 0.12);
            }
        }
    }

    private static void sound(Session s) {
        s.owner.m_284548_().m_5594_(null, s.target.m_20183_(), SoundEvents.f_12313_,
                SoundSource.PLAYERS, 1, .7f);
        s.owner.m_284548_().m_8767_(ParticleTypes.f_276452_, s.anchor.f_82479_,
                s.anchor.f_82480_, s.anchor.f_82481_, 16, .65, .6, .65, .05);
    }

    /**
     * Returns false before any damage when the amount is not finite or not positive, or when the
     * posted attack event is cancelled. For a followup the target's invulnerability timer is
     * cleared so the earlier hit does not absorb it. In finally it is set back to the larger of
     * the old and new values, even if the hit throws. The result is whether health dropped.
     */
    private static boolean damage(ServerPlayer p, LivingEntity target, float amount,
                                   boolean followup) {
        if (!Float.isFinite(amount) || amount <= 0
                || MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, target))) return false;
        int oldInvulnerability = target.f_19802_;
        if (followup) target.f_19802_ = 0;
        float before = target.m_21223_();
        try { SakuraShardAttackService.secondary(p, target, amount); }
        finally { if (followup) target.f_19802_ = Math.max(oldInvulnerability, target.f_19802_); }
        return target.m_21223_() < before;
    }

    /**
     * Logout, death and dimension change each end the session through cancel.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) cancel(p);
    }
    @SubscribeEvent public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) cancel(p);
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) cancel(p);
    }
    @SubscribeEvent public static void stop(ServerStoppedEvent e) {
        // The values are copied because cancel removes entries from the map during the loop.
        for (Session s : List.copyOf(SESSIONS.values())) cancel(s.owner);
    }
    private SakuraRecallService() {}

    /**
     * Per-player state. The fields fixed at start describe what held() must find unchanged each
     * tick, and the rest advance as the charge and sequence run.
     */
    private static final class Session {
        final ServerPlayer owner;
        final ItemStack blade;
        /**
         * Inventory slot index read at start; held() requires it to stay the same.
         */
        final int slot;
        final int cost;
        final int maxTier;
        final int releaseTicks;
        final long started;
        final long sequence;
        final ResourceKey<Level> dimension;
        final net.minecraft.world.entity.LivingEntity target;
        final Vec3 origin;
        final float attack;
        final float height;
        final boolean paidRank;
        /**
         * budget is the starting point total used for the tier math. burnBudget starts equal to it
         * and may shrink to what was actually paid.
         */
        final long budget;
        Vec3 anchor;
        int tier;
        long spent;
        long burnBudget;
        /**
         * -1 while charging; afterwards it is the game time of release.
         */
        long release = -1;
        boolean struck;
        boolean hit;
        boolean bloomed;
        Session(ServerPlayer p, ItemStack blade, net.minecraft.world.entity.LivingEntity target,
                float attack, float height, int cost, long points) {
            owner = p;
            this.blade = blade;
            slot = p.m_150109_().f_35977_;
            dimension = p.m_9236_().m_46472_();
            this.target = target;
            origin = anchor = target.m_20191_().m_82399_();
            this.attack = attack;
            this.height = height;
            this.paidRank = GameplayConfig.ENABLE_AWAKENED_RANK_COSTS.get();
            this.cost = cost;
            this.burnBudget = points;
            this.budget = points;
            // For example, 250 points at cost 100 give maxTier 2. max(1, cost) avoids dividing by
            // zero.
            maxTier = (int) Math.min(3, points / Math.max(1, cost));
            releaseTicks = SakuraRecallSequence.burnRelease(points, cost);
            started = p.m_9236_().m_46467_();
            sequence = SakuraCombatVisuals.nextSequence();
        }
        /**
         * The main-hand stack is compared by identity, so a replaced or copied stack ends the
         * session.
         */
        boolean held() {
            return owner.m_6084_() && !owner.m_5833_() && owner.m_21205_() == blade
                    && owner.m_150109_().f_35977_ == slot
                    && owner.m_9236_().m_46472_().equals(dimension)
                    && SakuraStanceController.supported(blade)
                    && blade.getCapability(ItemSlashBlade.BLADESTATE)
                    .map(b -> !b.isBroken() && !b.isSealed()).orElse(false);
        }
    }
}
