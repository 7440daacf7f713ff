/*
 * Runs a looping six-stage SlashBlade dance for a player. art() records a Request when the special
 * art fires at concentration rank 4 or higher, and committed() turns it into a Session only if
 * stage 1 commits in that same tick. After that, the END-phase player tick charges rank points
 * every 10 ticks, drives nativeTick, and advances stage 6 back to 1. REQUESTS and SESSIONS are
 * keyed by player UUID and shared by every handler, and end() clears both, drops the speed
 * modifier and resets the combo. While a session is active the charge, right-click and (unless the
 * blade accepts the click) attack events are cancelled, and damage, death, logout, dimension
 * change, cloning or control effects end it.
 */
package dev.velsario.easteregg;

import dev.velsario.config.GameplayConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.mobeffect.CapabilityMobEffect;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SakuraInfiniteDanceSA {
    /**
     * IDLE is only reported by phase() when no session exists; a session starts in STARTING,
     * becomes DANCING on each commit, and once FINISHING it stays so until end() removes it.
     */
    public enum Phase { IDLE, STARTING, DANCING, FINISHING }
    /**
     * The tick in at is compared with the current tick, so a request can only become a session in
     * the tick the art fired.
     */
    private record Request(ItemStack blade, int slot, ResourceKey<Level> dimension, long at, int rank) {}
    private static final class Session {
        /**
         * actionAt is the tick of the last commit and must equal the blade's last action time in
         * tick(); lastNativeTick keeps nativeTick to one run per tick; advancing is true only
         * while tick() itself calls updateComboSeq.
         */
        final Request request; Phase phase = Phase.STARTING; int stage = 1; long actionAt; long lastNativeTick = Long.MIN_VALUE; long nextCharge; boolean advancing;
        // rank points are charged every half second (10 ticks)
        Session(Request request) { this.request = request; actionAt = request.at; nextCharge = request.at + 10L; }
    }
    /**
     * At most one pending request per player; it is removed by committed, by end, or by tick once
     * the current tick has passed its at.
     */
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * A fixed UUID lets the same modifier be removed before it is re-added and again by
     * removeSlow.
     */
    private static final UUID SLOW = UUID.fromString("7bfc53b0-5f14-4b17-b7b1-33c26abe3c30");

    /**
     * The blade is compared by reference, so a different stack with equal contents does not count
     * as the dancing blade.
     */
    public static boolean active(ServerPlayer player, ItemStack blade) {
        Session session = SESSIONS.get(player.m_20148_());
        return session != null && matches(player, session.request) && session.request.blade == blade;
    }
    /**
     * Returns the rank recorded when the art fired, or 0 when the player is not dancing with this
     * blade.
     */
    public static int initialRank(ServerPlayer player, ItemStack blade) { Session s = SESSIONS.get(player.m_20148_()); return active(player, blade) ? s.request.rank : 0; }
    public static Phase phase(ServerPlayer player) { Session s = SESSIONS.get(player.m_20148_()); return s == null ? Phase.IDLE : s.phase; }
    /**
     * Requires the three player checks, the same held stack instance, the recorded slot index and
     * dimension, an eligible blade, and blade state present and neither broken nor sealed; missing
     * state counts as a mismatch.
     */
    private static boolean matches(ServerPlayer player, Request r) { return player.m_6084_() && !player.m_5833_() && !player.m_20159_() && player.m_21205_() == r.blade && player.m_150109_().f_35977_ == r.slot && player.m_9236_().m_46472_().equals(r.dimension) && SakuraEndlessFlow.eligible(r.blade) && r.blade.getCapability(ItemSlashBlade.BLADESTATE).map(b -> !b.isBroken() && !b.isSealed()).orElse(false); }

    /**
     * LOWEST priority lets this handler set the combo state after listeners with higher priority
     * have acted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void art(SlashBladeEvent.PerformSlashArtEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayer player) || !SakuraEndlessFlow.eligible(player.m_21205_()) || !SoulSkillState.enabled(player.m_21205_(), SoulLegacyState.Legacy.SENBONZAKURA)) return;
        // A second art while already dancing is swallowed by forcing the NONE combo.
        if (SESSIONS.containsKey(player.m_20148_())) { event.setComboState(ComboStateRegistry.NONE.getId()); return; }
        if (event.getType() == null || event.getType() == SlashArts.ArtsType.Fail) return;
        SakuraEndlessFlow.reconcile(player);
        // Rank is the concentration rank level at the current tick, or 0 without the capability,
        // which always fails the check below.
        int rank = player.getCapability(CapabilityConcentrationRank.RANK_POINT).map(c -> c.getRank(player.m_9236_().m_46467_()).level).orElse(0);
        if (rank < 4 || !SakuraDanceCombos.compatible() || !player.m_6084_() || player.m_5833_() || player.m_20159_()) { event.setComboState(ComboStateRegistry.NONE.getId()); return; }
        REQUESTS.put(player.m_20148_(), new Request(player.m_21205_(), player.m_150109_().f_35977_, player.m_9236_().m_46472_(), player.m_9236_().m_46467_(), rank));
        event.setComboState(SakuraDanceCombos.id(1));
    }

    /**
     * With no session, only a stage-1 commit backed by a matching request from this tick starts
     * one; with a session, only the successor stage is accepted and only while tick() is
     * advancing, e.g. stage 3 accepts 4 and stage 6 accepts 1.
     */
    public static void committed(LivingEntity user, int stage) {
        if (!(user instanceof ServerPlayer player)) return; Session session = SESSIONS.get(player.m_20148_());
        if (session == null) {
            Request request = REQUESTS.remove(player.m_20148_());
            if (stage != 1 || request == null || !matches(player, request) || request.at != player.m_9236_().m_46467_()) return;
            session = new Session(request); SESSIONS.put(player.m_20148_(), session);
            SoulActivityService.triggered(player, request.blade, SoulLegacyState.Legacy.SENBONZAKURA);
            SakuraShardAttackService.cancel(player);
            // Removing first means the add never meets a modifier with the same UUID;
            // MULTIPLY_TOTAL with -0.75 scales the final value by 0.25, e.g. 0.1 becomes 0.025.
            AttributeInstance speed = player.m_21051_(Attributes.f_22279_); if (speed != null) { speed.m_22120_(SLOW); speed.m_22118_(new AttributeModifier(SLOW, "Sakura infinite dance", -0.75D, AttributeModifier.Operation.MULTIPLY_TOTAL)); }
        } else if (!session.advancing || stage != (session.stage == 6 ? 1 : session.stage + 1)) return;
        // Clearing lastNativeTick lets nativeTick run again in the commit tick itself.
        session.stage = stage; session.actionAt = player.m_9236_().m_46467_(); session.lastNativeTick = Long.MIN_VALUE; if (session.phase != Phase.FINISHING) session.phase = Phase.DANCING;
        SakuraDanceCombos.nativeNode(stage).clickAction(user);
    }

    /**
     * Runs the stage's attack tick at most once per tick, only for the current stage and only
     * while the age since the commit is below the stage's minimumAutoTick.
     */
    public static void nativeTick(LivingEntity user, int stage) {
        if (!(user instanceof ServerPlayer player)) return; Session session = SESSIONS.get(player.m_20148_());
        if (session == null || !matches(player, session.request) || session.stage != stage) return;
        if (controlled(player)) { end(player); return; }
        long now = player.m_9236_().m_46467_(), age = now - session.actionAt;
        // For example, with a minimumAutoTick of 8, ages 0 through 7 run and age 8 returns.
        if (session.lastNativeTick == now || age < 0L || age >= SakuraFlowRules.minimumAutoTick(stage)) return;
        session.lastNativeTick = now; if (now - session.request.at >= GameplayConfig.SAKURA_SA_MAX_TICKS.get()) session.phase = Phase.FINISHING;
        SakuraDanceCombos.attackTick(user, stage, (int) age); SakuraEndlessFlow.reconcile(player);
        // Funded needs points above zero and either a tick before the next charge, costs disabled,
        // or enough points for one half-second cost; unfunded ticks only skip the pulse, since
        // tick() decides when to finish.
        boolean funded = player.getCapability(CapabilityConcentrationRank.RANK_POINT).map(c -> { long p = c.getRankPoint(now); return p > 0L && (now < session.nextCharge || !GameplayConfig.ENABLE_AWAKENED_RANK_COSTS.get() || p >= SakuraFlowRules.halfSecondCost(session.request.rank, GameplayConfig.AWAKENED_SAKURA_BURN_POINTS_PER_SECOND.get())); }).orElse(false);
        if (session.phase != Phase.FINISHING && funded) SakuraShardAttackService.dancePulse(player, session.request.blade, stage, (int) age);
    }

    /**
     * Keeps the current combo as the next one so SlashBlade never chains elsewhere; stage changes
     * come only from tick().
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void next(SlashBladeEvent.NextComboEvent event) { if (SakuraDanceCombos.owns(event.getSlashBladeState().getComboSeq()) || (event.getUser() instanceof ServerPlayer player && active(player, event.getBlade()))) event.setNextCombo(event.getSlashBladeState().getComboSeq()); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void charge(SlashBladeEvent.ChargeActionEvent event) { if (event.getEntityLiving() instanceof ServerPlayer player && active(player, player.m_21205_())) event.setCanceled(true); }
    /**
     * An attack is let through only when the blade's onClick returns true.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(AttackEntityEvent event) { if (event.getEntity() instanceof ServerPlayer player && active(player, player.m_21205_()) && !player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).map(ISlashBladeState::onClick).orElse(false)) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void use(PlayerInteractEvent.RightClickItem event) { if (event.getEntity() instanceof ServerPlayer player && active(player, player.m_21205_())) event.setCanceled(true); }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // A request that was not committed in its own tick is dropped on the next one.
        Request request = REQUESTS.get(player.m_20148_()); if (request != null && request.at < player.m_9236_().m_46467_()) REQUESTS.remove(player.m_20148_());
        Session session = SESSIONS.get(player.m_20148_());
        // Without a session, leftover dance or sixth-combo states on the held blade are reset to
        // NONE and the slow is stripped.
        if (session == null) { removeSlow(player); player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).ifPresent(s -> { if (SakuraDanceCombos.owns(s.getComboSeq()) || SakuraSixthCombo.SIXTH.getId().equals(s.getComboSeq())) { s.setComboSeq(ComboStateRegistry.NONE.getId()); s.setLastActionTime(player.m_9236_().m_46467_()); } }); return; }
        ISlashBladeState state = session.request.blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null); long now = player.m_9236_().m_46467_();
        // Ends the dance when the blade moved to another combo or another action touched its last
        // action time, since either means something else took over.
        if (!matches(player, session.request) || state == null || !SakuraDanceCombos.id(session.stage).equals(state.getComboSeq()) || state.getLastActionTime() != session.actionAt || now < session.actionAt || controlled(player)) { end(player); return; }
        if (player.m_6117_()) player.m_5810_();
        SakuraEndlessFlow.reconcile(player);
        if (now - session.request.at >= GameplayConfig.SAKURA_SA_MAX_TICKS.get()) session.phase = Phase.FINISHING;
        // Points are clamped at 0 and zero points finish; every 10 ticks one half-second cost is
        // charged, too few points finish without paying, and paying exactly the last points also
        // finishes, e.g. 30 points against a cost of 30.
        player.getCapability(CapabilityConcentrationRank.RANK_POINT).ifPresent(c -> { long p = Math.max(0L, c.getRankPoint(now)); if (p == 0L) session.phase = Phase.FINISHING; if (session.phase != Phase.FINISHING && now >= session.nextCharge) { int cost = SakuraFlowRules.halfSecondCost(session.request.rank, GameplayConfig.AWAKENED_SAKURA_BURN_POINTS_PER_SECOND.get()); session.nextCharge = now + 10L; if (GameplayConfig.ENABLE_AWAKENED_RANK_COSTS.get()) { if (p < cost) session.phase = Phase.FINISHING; else { c.addRankPoint(player, -cost); if (p == cost) session.phase = Phase.FINISHING; } } } });
        SakuraEndlessFlow.reconcile(player); nativeTick(player, session.stage);
        // Finishing only ends the dance at a stage boundary, after the stage's minimumAutoTick has
        // elapsed.
        if (now - session.actionAt < SakuraFlowRules.minimumAutoTick(session.stage)) return; if (session.phase == Phase.FINISHING) { end(player); return; }
        // The finally block ensures advancing never stays true if updateComboSeq throws, so
        // committed cannot accept stray commits later.
        int next = session.stage == 6 ? 1 : session.stage + 1; session.advancing = true; try { state.updateComboSeq(player, SakuraDanceCombos.id(next)); } finally { session.advancing = false; }
        // The advance counts only if the new combo is set and its last action time is this tick;
        // the new stage then gets its first native tick at once.
        if (!SakuraDanceCombos.id(next).equals(state.getComboSeq()) || state.getLastActionTime() != now) { end(player); return; } nativeTick(player, next);
    }

    /**
     * Can be called repeatedly: the maps and the slow are cleared every time, while shard cancel,
     * cue and combo reset happen only when a session existed.
     */
    public static void end(ServerPlayer player) {
        Session session = SESSIONS.remove(player.m_20148_()); REQUESTS.remove(player.m_20148_()); removeSlow(player);
        if (session == null) return;
        SakuraShardAttackService.cancel(player); SakuraShardAttackService.cue(player, session.request.blade, 1, -1, player.m_146892_(), -1, player.m_9236_().m_46467_());
        session.request.blade.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(s -> { if (SakuraDanceCombos.owns(s.getComboSeq())) { s.setComboSeq(ComboStateRegistry.NONE.getId()); s.setLastActionTime(player.m_9236_().m_46467_()); } });
    }
    private static boolean controlled(ServerPlayer p) { return p.m_5803_() || p.m_146890_() || p.getCapability(CapabilityMobEffect.MOB_EFFECT).map(m -> m.isStun(p.m_9236_().m_46467_())).orElse(false); }
    private static void removeSlow(ServerPlayer p) { AttributeInstance a = p.m_21051_(Attributes.f_22279_); if (a != null) a.m_22120_(SLOW); }
    /**
     * LOWEST priority sees the amount after other listeners, and any positive damage ends the
     * dance.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void hurt(LivingDamageEvent event) { if (event.getAmount() > 0F && event.getEntity() instanceof ServerPlayer player) end(player); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) end(player); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) end(player); }
    @SubscribeEvent public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player) end(player); }
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) { if (event.getOriginal() instanceof ServerPlayer player) end(player); }
    /**
     * The static maps would otherwise keep entries across server stops in the same process.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { SESSIONS.clear(); REQUESTS.clear(); }
    private SakuraInfiniteDanceSA() {}
}
