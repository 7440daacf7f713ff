/*
 * Runs the thread power as a handshake followed by a per-tick loop. art records a Request and
 * forces the thrust combo, and committed, reached through that combo's click action, arms a
 * Session and roots the player only if the same stack and tick still match. tick then burns rank
 * points, rebinds up to four targets, pulses damage, tries finishes and sends phase packets until
 * targets, fuel or held() run out. REQUESTS and SESSIONS are static maps keyed by player UUID and
 * shared by every handler, and each end path clears them through cancel. damage routes hits
 * through ordinary hurt handling, while hurt and damage cap each hit to the Budget stored in
 * DAMAGE.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.InheritedCombatDamage;
import dev.velsario.network.AkatsukiThreadPacket;
import dev.velsario.network.ModNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Authoritative server state for the Akatsuki Blood Blade's orbital “Thread” power.
 *
 * <p>A slash art only records a same-tick server request. A session is armed only after
 * SlashBlade commits its own slash-art action and updates the common
 * {@link ISlashBladeState}. During a short startup the player's movement is rooted before the
 * threads appear.</p>
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class AkatsukiBloodTendrils {
    /** Ticks of startup before the binding threads appear. */
    static final int WINDUP = 12;
    /** Fuel burned in Rank Points per second. */
    static final int BURN_PER_SECOND = 120;
    /**
     * Cap on the total refuel per session: refuel adds points only until the sum of all gains
     * reaches this.
     */
    private static final int REFUEL_LIMIT = 120;
    /** Rank Points granted for one interception, and the minimum ticks between interceptions. */
    private static final int DEFLECT_REWARD = 30;
    private static final int DEFLECT_INTERVAL = 15;
    /**
     * At most two arrows are intercepted per session, counted in Session.deflections.
     */
    private static final int MAX_DEFLECTIONS = 2;
    /**
     * Fixed UUID for the movement-root modifier, so committed, tick and cancel can each remove it
     * by id.
     */
    private static final UUID ROOT = UUID.fromString("bf60cd9d-b6f7-40d4-a15b-15454b661239");
    /**
     * Pending art requests by player UUID. Each one is good only for the tick it was recorded in,
     * and tick drops it once that tick has passed.
     */
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();
    /**
     * Active sessions by player UUID; an entry here is what active reports.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Set only while damage runs a hit, so attack lets the nested AttackEntityEvent through and
     * hurt/damage can recognise and cap that hit.
     */
    private static final ThreadLocal<Budget> DAMAGE = new ThreadLocal<>();
    public static boolean active(ServerPlayer p) { return SESSIONS.containsKey(p.m_20148_()); }
    /**
     * Thread reach is 1.5 times the melee reach. Melee reach is the reach attribute minus 1.0, or
     * 4.0 when the attribute is absent, plus the blade's extension: 5.0 - 1.0 + 1.0 = 5.0 gives
     * 7.5. A non-finite sum yields 0, and a negative sum is floored to 0.
     */
    static double range(ServerPlayer p) {
        var attribute = p.m_21051_(ForgeMod.ENTITY_REACH.get());
        double melee = (attribute == null ? 4.0 : attribute.m_22135_() - 1.0)
            + AkatsukiBloodBlade.meleeExtension(p);
        return Double.isFinite(melee) ? Math.max(0.0, melee) * 1.5 : 0.0;
    }

    /**
     * Runs at LOWEST priority, after other listeners, so the combo state it sets is the one that
     * stands.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void art(SlashBladeEvent.PerformSlashArtEvent e) {
        if (!(e.getEntityLiving() instanceof ServerPlayer p)) return;
        if (active(p)) {
            // While a session is active, keep the combo on the thread thrust.
            e.setComboState(AkatsukiThreadCombos.THRUST_ID);
            return;
        }
        // No request is recorded for a failed or missing art, for a blade that is not full and
        // orbiting, for a blocked switch, or while m_20159_() holds.
        if (e.getType() == null || e.getType() == SlashArts.ArtsType.Fail
            || !AkatsukiBloodBlade.full(p) || !AkatsukiBloodBlade.orbiting(p)
            || AkatsukiExecution.switchBlocked(p) || p.m_20159_()) return;
        long points = p.getCapability(CapabilityConcentrationRank.RANK_POINT)
            .map(rank -> rank.getRankPoint(p.m_9236_().m_46467_())).orElse(0L);
        // Zero or negative rank points mean there is no fuel, so the art goes ahead without a
        // request.
        if (points <= 0L) return;
        // The request pins the exact held stack and the current time, and committed accepts it
        // only if both still match.
        REQUESTS.put(p.m_20148_(), new Request(p.m_21205_(), p.m_9236_().m_46467_()));
        e.setComboState(AkatsukiThreadCombos.THRUST_ID);
    }

    /**
     * Arms a session only when SlashBlade committed the thrust in the tick the request was made.
     * That means the same stack object and the same time, the blade still full and orbiting, its
     * combo sequence on THRUST_ID, and its last action time equal to the request time.
     */
    public static void committed(LivingEntity user) {
        if (!(user instanceof ServerPlayer p) || active(p)) return;
        // The request is removed first, so it is used up whether or not arming succeeds.
        Request request = REQUESTS.remove(p.m_20148_());
        if (request == null || request.blade != p.m_21205_()
            || request.at != p.m_9236_().m_46467_() || !AkatsukiBloodBlade.full(p)
            || !AkatsukiBloodBlade.orbiting(p)) return;
        ISlashBladeState state = request.blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (state == null || !AkatsukiThreadCombos.THRUST_ID.equals(state.getComboSeq())
            || state.getLastActionTime() != request.at) return;
        // Points are read at the request time and become the session's base fuel budget.
        long points = p.getCapability(CapabilityConcentrationRank.RANK_POINT)
            .map(rank -> rank.getRankPoint(request.at)).orElse(0L);
        if (points <= 0L) return;
        Session s = new Session(p, points);
        SESSIONS.put(p.m_20148_(), s);
        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Any existing root modifier is removed before adding, so the same UUID is never
            // present twice.
            speed.m_22120_(ROOT);
            // MULTIPLY_TOTAL with -1.0 scales the final speed by zero. This roots the player until
            // tick removes the modifier at the end of the windup.
            speed.m_22118_(new AttributeModifier(ROOT, "Blood thread stance", -1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        SoulActivityService.triggered(p, s.blade, SoulLegacyState.Legacy.AKATSUKI);
        // The first BURN packet carries no targets, because binding only starts after WINDUP.
        send(s, AkatsukiThreadPacket.Phase.BURN, List.of());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void motion(BladeMotionEvent e) {
        // Blade motion is suppressed for the whole session, so the thrust pose is held.
        if (e.getEntity() instanceof ServerPlayer p && active(p)) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent e) {
        // The player's own attacks are cancelled during a session. damage posts its own
        // AttackEntityEvent with DAMAGE set, and that one passes here.
        if (e.getEntity() instanceof ServerPlayer p && active(p) && DAMAGE.get() == null) e.setCanceled(true);
    }

    /**
     * A target qualifies when all of these hold: canAffect allows it, it passes m_6097_, it is not
     * excluded by m_6673_ for the owner's source, and its box centre is within range (compared
     * squared to avoid a root). The dot product of the normalised offset with m_20154_() must also
     * exceed .35, and m_142582_ must hold.
     */
    private static boolean valid(Session s, LivingEntity target) {
        Vec3 delta = target.m_20191_().m_82399_().m_82546_(s.owner.m_146892_());
        return AkatsukiExecution.canAffect(s.owner, target) && target.m_6097_()
            && !target.m_6673_(s.owner.m_269291_().m_269075_(s.owner))
            && delta.m_82556_() <= range(s.owner) * range(s.owner)
            && delta.m_82541_().m_82526_(s.owner.m_20154_()) > .35 && s.owner.m_142582_(target);
    }

    /**
     * Searches the box grown by range, keeps valid targets and takes the four nearest by m_20280_;
     * the sort runs before the limit.
     */
    private static List<LivingEntity> acquire(Session s) {
        return s.owner.m_9236_().m_6443_(LivingEntity.class,
                s.owner.m_20191_().m_82400_(range(s.owner)), target -> valid(s, target))
            .stream().sorted(Comparator.comparingDouble(s.owner::m_20280_)).limit(4).toList();
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Handles only the END phase for server players.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        long now = p.m_9236_().m_46467_();
        Request r = REQUESTS.get(p.m_20148_());
        // A request lives only through its own tick; once now has passed it, committed could not
        // match it anyway.
        if (r != null && now > r.at) REQUESTS.remove(p.m_20148_());
        Session s = SESSIONS.get(p.m_20148_());
        // lastTick turns a second call in the same tick into a no-op, so fuel is never charged
        // twice.
        if (s == null || s.lastTick == now) return;
        s.lastTick = now;
        ISlashBladeState state = s.blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        // Cancel when the blade is no longer held, the combo changed, the player was displaced
        // further than their own movement explains, or the session has run too long.
        if (!s.held() || state == null || !AkatsukiThreadCombos.THRUST_ID.equals(state.getComboSeq())
            || p.m_20182_().m_82557_(s.previous) > Math.max(4.0, p.m_20184_().m_82556_()
                * 4.0 + .25) || now - s.started > 2300L) {
            // Worked displacement threshold: if m_20184_() has squared length 0.5, then 0.5*4+0.25
            // = 2.25, which is below the 4.0 floor, so a squared move of up to 4.0 is tolerated.
            // The 2300 limit ends a session regardless of fuel.
            cancel(p);
            return;
        }
        // previous is updated only after the checks pass, so each tick compares against the last
        // accepted position.
        s.previous = p.m_20182_();
        // age counts from the end of the windup, so it is negative for the first WINDUP (12) ticks
        // after the session started.
        long age = now - s.started - WINDUP;
        if (age < 0L) return;                    // Binding threads have not appeared yet.
        if (age == 0L) {
            AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
            // Age zero is the first tick the threads exist.
            if (speed != null) speed.m_22120_(ROOT); // Release the movement root.
        }
        List<LivingEntity> previousTargets = s.targets;
        // Full reacquisition runs at age 0 and every fifth tick. Between those ticks the current
        // list is only filtered, so new targets can join at most every 5 ticks.
        s.targets = age == 0L || age % 5L == 0L ? acquire(s)
            : s.targets.stream().filter(target -> valid(s, target)).toList();
        // Losing every target ends the session as an interruption.
        if (s.targets.isEmpty()) { cancel(p); return; }
        // Fuel owed so far is 6 points per tick, counting age from 1, and it is capped at the fuel
        // budget: at age 9 it is 10*120/20 = 60.
        long due = Math.min(s.fuelBudget(), (age + 1L) * BURN_PER_SECOND / 20L);
        long remaining = p.getCapability(CapabilityConcentrationRank.RANK_POINT).map(ranks -> {
            long available = Math.max(0L, ranks.getRankPoint(now));
            // Only the gap between owed and already spent is paid, and only up to the player's
            // balance, so a low balance pays in part and spent lags due.
            long pay = Math.min(available, Math.max(0L, due - s.spent));
            if (pay > 0L) ranks.addRankPoint(p, -pay);
            s.spent += pay;
            // This is the balance after paying; a missing capability reads as 0 and ends the
            // session below.
            return Math.max(0L, ranks.getRankPoint(now));
        }).orElse(0L);
        // Pulses fall on multiples of pulseInterval (8, 7 or 6 ticks), never at age 0.
        boolean pulse = age > 0L && age % s.pulseInterval == 0L;
        ArrayList<LivingEntity> surviving = new ArrayList<>(s.targets.size());
        for (LivingEntity target : s.targets) {
            // A target not bound on the previous tick gets one finish attempt as it binds, and a
            // successful finish drops it from the list.
            if (!previousTargets.contains(target) && execute(s, target)) continue;
            if (pulse) {
                // A pulse deals 40% of the attack captured at arming: an attack of 20 deals 8.
                damage(p, target, s.attack * .4F);
                // Only a target that still passes m_6084_ after the pulse is tried for a finish.
                if (target.m_6084_() && execute(s, target)) continue;
            }
            if (target.m_6084_()) surviving.add(target);
        }
        s.targets = surviving;
        // Normal end: no targets, spent at the fuel budget, or no rank points left. Survivors get
        // SNAP, RETURN goes out, and cancel runs with interrupted false, so no END packet is sent.
        if (surviving.isEmpty() || s.spent >= s.fuelBudget() || remaining == 0L) {
            if (!surviving.isEmpty()) send(s, AkatsukiThreadPacket.Phase.SNAP, surviving);
            send(s, AkatsukiThreadPacket.Phase.RETURN, surviving);
            cancel(p, false);
        } else if (age % 5L == 0L || !surviving.equals(previousTargets)) {
            send(s, AkatsukiThreadPacket.Phase.BURN, surviving);
        }
    }

    /**
     * Passes whether this session already finished a target. threadFinished runs only on a
     * session's first successful finish, and every success sends MIST for that target.
     */
    private static boolean execute(Session s, LivingEntity target) {
        if (!AkatsukiExecution.threadFinish(s.owner, target, s.attack, s.executed)) return false;
        if (!s.executed) { AkatsukiExecution.threadFinished(s.owner); s.executed = true; }
        send(s, AkatsukiThreadPacket.Phase.MIST, List.of(target));
        return true;
    }

    /** Refuels an active, still-held session by the given rank gain. */
    public static void orbitingSwordRankGain(ServerPlayer player, long gain) {
        // Gains are ignored when there is no session or the session no longer passes held().
        Session session = SESSIONS.get(player.m_20148_());
        if (session != null && session.held()) session.refuel(gain);
    }

    /** A Thread-bound sword intercepts hostile arrows aimed at its wielder. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void interceptArrow(ProjectileImpactEvent event) {
        // Only non-trident arrows from a living shooter that hit a ServerPlayer count. m_7307_
        // must fail in both directions, and the shooter must be an Enemy, or a ServerPlayer for
        // which m_7099_(player) holds.
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
            || arrow instanceof ThrownTrident
            || !(arrow.m_19749_() instanceof LivingEntity shooter)
            || !(event.getRayTraceResult() instanceof EntityHitResult hit)
            || !(hit.m_82443_() instanceof ServerPlayer player)
            || shooter.m_7307_(player) || player.m_7307_(shooter)
            || !(shooter instanceof Enemy || shooter instanceof ServerPlayer opponent
                && opponent.m_7099_(player))) return;
        Session session = SESSIONS.get(player.m_20148_());
        long now = player.m_9236_().m_46467_();
        // An interception needs a held session with fewer than two deflections, orbiting, and at
        // least one still-valid target. After the first interception, at least DEFLECT_INTERVAL
        // ticks must also have passed.
        if (session == null || !session.held() || session.deflections >= MAX_DEFLECTIONS
            || session.deflections > 0 && now - session.lastDeflect < DEFLECT_INTERVAL
            || !AkatsukiBloodBlade.orbiting(player)
            || session.targets.stream().noneMatch(target -> valid(session, target))) return;
        session.lastDeflect = now;
        ++session.deflections;
        // SKIP_ENTITY keeps the arrow from hitting the player, and the arrow is then removed.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        arrow.m_146870_();
        player.getCapability(CapabilityConcentrationRank.RANK_POINT).ifPresent(ranks -> {
            long before = ranks.getRankPoint(now);
            ranks.addRankPoint(player, DEFLECT_REWARD);
            // Refuel uses the measured rise in the balance, not DEFLECT_REWARD. If the balance
            // rises by less than 30, only that amount refuels, and a negative starting balance
            // counts as 0.
            session.refuel(ranks.getRankPoint(now) - Math.max(0L, before));
        });
        // DEFLECT carries the arrow's id and hit point with a fixed 0.25 by 0.25 size in place of
        // a living target.
        sendPacket(session, AkatsukiThreadPacket.Phase.DEFLECT,
            List.of(new AkatsukiThreadPacket.Target(arrow.m_19879_(), hit.m_82450_(), .25F, .25F)));
    }

    /** Server-authoritative damage that goes through the ordinary {@code LivingEntity#hurt}. */
    static boolean damage(ServerPlayer p, LivingEntity target, float amount) {
        // Uses the same owner source that valid checks with m_6673_.
        return damage(p, target, amount, p.m_269291_().m_269075_(p));
    }

    /** Server-authoritative damage with an explicit damage source. */
    static boolean damage(ServerPlayer p, LivingEntity target, float amount, DamageSource source) {
        // Non-finite or non-positive amounts deal nothing and return false.
        if (!Float.isFinite(amount) || amount <= 0f) return false;
        // The previous budget is saved and restored in finally, so a nested call leaves the outer
        // hit's budget intact.
        Budget old = DAMAGE.get();
        DAMAGE.set(new Budget(p, target, amount));
        int invulnerability = target.f_19802_;
        try {
            // If another listener cancels the AttackEntityEvent, the hit is aborted.
            if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, target))) return false;
            // The counter is zeroed so the hit is not blocked by it, and finally restores the
            // larger of the old value and whatever the hit set.
            target.f_19802_ = 0;
            return InheritedCombatDamage.apply(() -> SoulLegacyDamageGuard.apply(
                () -> target.m_6469_(source, amount)));
        } finally {
            target.f_19802_ = Math.max(invulnerability, target.f_19802_);
            if (old == null) DAMAGE.remove(); else DAMAGE.set(old);
        }
    }

    /**
     * Caps the hurt amount to the budget when the victim and source match the running damage call;
     * other damage passes unchanged.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent e) {
        Budget b = DAMAGE.get();
        if (b != null && b.matches(e.getSource(), e.getEntity()))
            e.setAmount(Math.min(e.getAmount(), b.amount));
    }

    /**
     * Applies the same cap again at the damage stage, after hurt handlers may have changed the
     * amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent e) {
        Budget b = DAMAGE.get();
        if (b != null && b.matches(e.getSource(), e.getEntity()))
            e.setAmount(Math.min(e.getAmount(), b.amount));
    }

    /**
     * Packs at most four targets, with box sizes clamped to 16 wide and 32 tall.
     */
    private static void send(Session s, AkatsukiThreadPacket.Phase phase, List<LivingEntity> targets) {
        List<AkatsukiThreadPacket.Target> list = targets.stream().limit(4).map(target ->
            new AkatsukiThreadPacket.Target(target.m_19879_(), target.m_20191_().m_82399_(),
                Math.min(16f, target.m_20205_()), Math.min(32f, target.m_20206_()))).toList();
        sendPacket(s, phase, list);
    }

    private static void sendPacket(Session s, AkatsukiThreadPacket.Phase phase,
                                   List<AkatsukiThreadPacket.Target> targets) {
        // Each packet carries the ticks since arming and the fuel fraction left, 1 -
        // spent/fuelBudget floored at 0: 60 spent of 200 gives 0.7.
        AkatsukiThreadPacket packet = new AkatsukiThreadPacket(s.owner.m_20148_(), s.binding,
            s.dimension.m_135782_(), s.sequence, s.owner.m_9236_().m_46467_() - s.started, phase,
            Math.max(0f, 1f - (float)s.spent / s.fuelBudget()), targets);
        // Packets that fail valid() are not sent; the rest go to the owner and to everyone
        // tracking them.
        if (packet.valid()) ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF
            .with(() -> s.owner), packet);
    }

    /**
     * The public form counts as an interruption and sends END.
     */
    public static void cancel(ServerPlayer p) { cancel(p, true); }
    private static void cancel(ServerPlayer p, boolean interrupted) {
        // The request, the session and the root modifier are cleared even when there is no
        // session.
        REQUESTS.remove(p.m_20148_());
        Session s = SESSIONS.remove(p.m_20148_());
        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(ROOT);
        if (s == null) return;
        // END is sent only on interruption, and only while the player is still in the session's
        // dimension.
        if (interrupted && p.m_9236_().m_46472_().equals(s.dimension))
            send(s, AkatsukiThreadPacket.Phase.END, List.of());
        // A blade still on the thrust combo is moved to PIERCING_END.
        s.blade.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> {
            if (AkatsukiThreadCombos.THRUST_ID.equals(state.getComboSeq()))
                state.updateComboSeq(p, ComboStateRegistry.PIERCING_END.getId());
        });
    }
    /**
     * Any positive damage to a ServerPlayer cancels that player's session as an interruption.
     */
    @SubscribeEvent public static void hurtOwner(LivingDamageEvent e) {
        if (e.getAmount() > 0f && e.getEntity() instanceof ServerPlayer p) cancel(p);
    }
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
        // SESSIONS is copied first because cancel removes entries during the loop.
        for (Session s : List.copyOf(SESSIONS.values())) cancel(s.owner);
        REQUESTS.clear();
    }

    private AkatsukiBloodTendrils() {}
    /**
     * blade is held by reference, and committed compares it with != against the held stack.
     */
    private record Request(ItemStack blade, long at) {}
    private record Budget(ServerPlayer owner, LivingEntity victim, float amount) {
        /**
         * Matches only the budget's victim, a source whose m_7640_() is the owner, and a source
         * SoulLegacyDamageGuard marks as secondary.
         */
        boolean matches(DamageSource source, LivingEntity entity) {
            return entity == victim && source.m_7640_() == owner
                && SoulLegacyDamageGuard.isSecondary(source);
        }
    }

    private static final class Session {
        final ServerPlayer owner; final ItemStack blade; final UUID binding;
        final int slot;
        final long started, sequence, budget; final ResourceKey<Level> dimension;
        final float attack; final int pulseInterval;
        /**
         * spent is the total paid so far, and lastTick starts at -1 so the first tick always runs.
         */
        long spent, refueled; long lastTick = -1L, lastDeflect;
        int deflections; boolean executed;
        long fuelBudget() { return budget + refueled; }
        void refuel(long gain) {
            // With refueled at 100, a gain of 30 adds only 20; gains that are not positive are
            // ignored.
            if (gain > 0L) refueled += Math.min(gain, (long)REFUEL_LIMIT - refueled);
        }
        Vec3 previous;
        List<LivingEntity> targets = List.of();
        Session(ServerPlayer p, long points) {
            owner = p; blade = p.m_21205_(); slot = p.m_150109_().f_35977_;
            dimension = p.m_9236_().m_46472_();
            // binding is the "binding" entry under "blade_tetra_blood_blade" at arming, and held()
            // compares the live entry against it.
            binding = blade.m_41783_().m_128469_("blade_tetra_blood_blade").m_128342_("binding");
            started = p.m_9236_().m_46467_(); sequence = SakuraCombatVisuals.nextSequence();
            budget = points; attack = AwakenedAttackScaling.attack(p);
            // Attack below 24 gives 8 ticks, 24 up to 48 gives 7, and 48 or more gives 6.
            pulseInterval = 8 - AwakenedAttackScaling.tempoStep(attack);
            previous = p.m_20182_();
        }
        /**
         * Requires m_6084_, not m_5833_, not m_20159_, the same stack object, the same f_35977_
         * slot and the same dimension. The blade must also still be full, with a binding entry
         * present and equal.
         */
        boolean held() {
            return owner.m_6084_() && !owner.m_5833_() && !owner.m_20159_()
            && owner.m_21205_() == blade && owner.m_150109_().f_35977_ == slot
            && owner.m_9236_().m_46472_().equals(dimension)
            && AkatsukiBloodBlade.full(owner)
            && blade.m_41783_().m_128469_("blade_tetra_blood_blade").m_128403_("binding")
            && binding.equals(blade.m_41783_().m_128469_("blade_tetra_blood_blade").m_128342_("binding"));
        }
    }
}
