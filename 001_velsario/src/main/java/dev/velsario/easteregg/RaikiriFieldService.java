/*
 * Runs a lightning field built from two shared static lists: trails of delayed ground strikes
 * sampled along a blade's path, and planted swords that discharge at nearby living targets each
 * period until they expire. segment() adds samples to the trail keyed by an action id. When a
 * segment passes close to one of the same session's swords with an open line between them, it
 * hands that sword to the trail's needle burst and removes it. tick() fires due strikes, runs
 * sword rounds, and drops trails that are sealed and spent or past expiry. Every hit goes through
 * damage(), which sets a thread-local Impact that the lowest-priority event handlers read to cap
 * the amount and cancel knockback.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.InheritedCombatDamage;
import dev.velsario.item.ModularSlashBladeItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The subscriber registration is what attaches the three static event handlers below; without it
 * no cap or knockback cancel applies.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class RaikiriFieldService {
    /**
     * Holds every player's trails together; per-owner limits are found by filtering on
     * session.owner.
     */
    private static final List<Trail> TRAILS = new ArrayList<>();
    private static final List<Sword> SWORDS = new ArrayList<>();
    /**
     * Each Sword takes the next id at construction, and the same id is sent with its spawn and
     * vanish visuals so both refer to one sword.
     */
    private static int nextVisualId = 1;

    enum DamageKind { TRAIL_STRIKE, SWORD_DISCHARGE, ARMOR_DISCHARGE, NEEDLE_BURST }
    private record Impact(LivingEntity target, float cap, DamageKind kind) {}
    /**
     * Set only inside damage(); the event handlers read it on the same thread, and a non-null
     * value makes nested damage() calls return false.
     */
    private static final ThreadLocal<Impact> IMPACT = new ThreadLocal<>();
    private record Strike(Vec3 position, long due) {}
    private static final class Trail {
        final RaikiriActionObserver.Session session;
        final UUID action;
        /**
         * Starts from trailExpiry() and is raised by sample() so the trail outlives its last
         * scheduled strike.
         */
        long expires;
        final List<Strike> strikes = new ArrayList<>();
        final float damageScale;
        final float targetBudget;
        final RaikiriRules.Budget budget;
        int index;
        boolean sealed;
        Vec3 last;
        RaikiriNeedleBurst burst;
        Trail(RaikiriActionObserver.Session s, UUID action, long now, float attack) {
            this.session = s; this.action = action;
            this.expires = RaikiriRules.trailExpiry(now, RaikiriConfig.MAX_OBSERVE_TICKS.get(),
                    RaikiriConfig.DELAY_START.get(), RaikiriConfig.DELAY_END.get());
            // Attack is normalised to 12, so attack 18 gives scale 1.5, and a TRAIL_TARGET_CAP of
            // 10 becomes a per-target budget of 15.
            this.damageScale = (float)(attack/12.0);
            this.targetBudget = RaikiriConfig.TRAIL_TARGET_CAP.get().floatValue() * damageScale;
            this.budget = new RaikiriRules.Budget(RaikiriConfig.TRAIL_BUDGET.get().floatValue()*damageScale, targetBudget);
        }
        void sample(Vec3 position, long tick) {
            // Ignores a sample once TRAIL_SAMPLES strikes exist or when it lies under
            // SAMPLE_SPACING from the previous sample.
            if (strikes.size() >= RaikiriConfig.TRAIL_SAMPLES.get() || (last != null && last.m_82554_(position) < RaikiriConfig.SAMPLE_SPACING.get())) return;
            // The delay bounds are ordered here, so the config still works if DELAY_START is set
            // larger than DELAY_END.
            int start = Math.min(RaikiriConfig.DELAY_START.get(), RaikiriConfig.DELAY_END.get()), end = Math.max(RaikiriConfig.DELAY_START.get(), RaikiriConfig.DELAY_END.get());
            // The delay depends on the strike's index, so later samples on the path are due at a
            // different offset within the start-to-end range.
            long due = tick + RaikiriRules.delay(strikes.size(), RaikiriConfig.TRAIL_SAMPLES.get(), start, end);
            strikes.add(new Strike(position, due));
            // Keeps the trail alive until at least two ticks after this strike is due.
            expires = Math.max(expires, due + 2); last = position;
        }
    }
    private static final class Sword {
        final RaikiriActionObserver.Session session; final Vec3 pos; final int visual = nextVisualId++; final long born, expires;
        final float roundBudget; final RaikiriRules.Budget budget; final Set<UUID> viewers = new HashSet<>(); long next;
        Sword(RaikiriActionObserver.Session s, Vec3 p, long now, float attack) {
            // The first discharge waits one full PERIOD after planting.
            session=s; pos=p; born=now; expires=now+RaikiriConfig.LIFETIME.get(); next=now+RaikiriConfig.PERIOD.get();
            float scale=(float)(attack/12.0); roundBudget=RaikiriConfig.ROUND_BUDGET.get().floatValue()*scale;
            // The whole-life budget uses the same value as its total and its per-target cap;
            // roundBudget limits what a single round may hand out.
            float cap=RaikiriConfig.LIFE_BUDGET.get().floatValue()*scale; budget=new RaikiriRules.Budget(cap,cap);
        }
    }
    static boolean hasTrailCapacity(UUID owner) {
        // Needs room in the global TRAILS limit and fewer than three trails for this owner.
        return TRAILS.size() < RaikiriConfig.TRAILS.get() && TRAILS.stream().filter(t -> t.session.owner.equals(owner)).count() < 3;
    }
    static void segment(ServerPlayer p, RaikiriActionObserver.Session s, UUID action, Vec3 from, Vec3 to, long fromTick, long toTick) {
        // Segments with the same action id extend one trail. A new trail is made only when
        // capacity allows, and it records the segment start before the end.
        Trail trail = TRAILS.stream().filter(t -> t.action.equals(action)).findFirst().orElse(null);
        if (trail == null && hasTrailCapacity(s.owner)) { trail = new Trail(s, action, fromTick, AwakenedAttackScaling.attack(p)); TRAILS.add(trail); trail.sample(from, fromTick); }
        if (trail != null) trail.sample(to, toTick);
        // The visual is drawn even when no trail could be created; the resonance check below needs
        // a trail.
        AwakenedBladeCombat.visual(p.m_284548_(), SoulLegacyState.Legacy.RAIKIRI, 3, from.m_82520_(0.0,0.1,0.0), to.m_82520_(0.0,0.1,0.0), 1);
        double radius = RaikiriConfig.RESONANCE_RADIUS.get();
        if (trail == null) return;
        // Iterates a copy because remove() deletes from SWORDS during the loop.
        for (Sword sword : List.copyOf(SWORDS)) {
            if (sword.session != s || !validSword(p, sword)) continue;
            RaikiriRules.Point close = RaikiriRules.closest(point(sword.pos), point(from), point(to));
            Vec3 near = new Vec3(close.x(), close.y(), close.z());
            // A sword joins the burst when its distance to the segment is within the radius and
            // the line from the closest segment point to the sword is open. The burst must also
            // still accept the current tick.
            if (RaikiriRules.distanceSquared(point(sword.pos), point(from), point(to)) <= radius * radius && clearPath(p.m_284548_(), near.m_82520_(0,0.4,0), sword.pos.m_82520_(0,0.4,0), p) && (trail.burst == null || trail.burst.accepts(toTick))) {
                // The first sword hit creates the burst at its own position; later swords in the
                // same burst only add to it.
                if (trail.burst == null) trail.burst = new RaikiriNeedleBurst(sword.pos, toTick, trail.damageScale);
                AwakenedBladeCombat.visual(p.m_284548_(), SoulLegacyState.Legacy.RAIKIRI, 8, sword.pos, sword.pos, 0);
                trail.burst.collect(p, sword.pos);
                remove(sword, p.m_284548_()); SoulActivityService.triggered(p, p.m_21205_(), SoulLegacyState.Legacy.RAIKIRI);
            }
        }
    }
    /**
     * Sealing does not remove the trail; tick() removes it once every strike has fired and any
     * burst is resolved.
     */
    static void finish(UUID action) { for (Trail trail : TRAILS) if (trail.action.equals(action)) trail.sealed = true; }
    private static RaikiriRules.Point point(Vec3 p) { return new RaikiriRules.Point(p.f_82479_,p.f_82480_,p.f_82481_); }
    static Vec3 support(ServerPlayer p) {
        if (!p.m_20096_()) return null;
        Vec3 from=p.m_20182_().m_82520_(0,.15,0), to=p.m_20182_().m_82520_(0,-.7,0);
        if (!RaikiriActionObserver.loaded(p.m_284548_(), new AABB(from,to))) return null;
        // Casts from 0.15 above to 0.7 below the player's position against block colliders only,
        // ignoring fluids.
        HitResult hit = p.m_284548_().m_45547_(new ClipContext(from,to,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p));
        // The hit must be a block within 0.3 of the player's height, else there is no support.
        if (hit.m_6662_()!=HitResult.Type.BLOCK || Math.abs(hit.m_82450_().f_82480_-p.m_20186_())>0.3) return null;
        // Keeps the player's horizontal position but takes the hit's height.
        Vec3 pos = new Vec3(p.m_20185_(), hit.m_82450_().f_82480_, p.m_20189_());
        return RaikiriActionObserver.withinBorder(p.m_284548_(), new AABB(pos,pos)) ? pos : null;
    }
    static void plant(ServerPlayer p, RaikiriActionObserver.Session s) {
        Vec3 pos = support(p); if (pos == null || !s.valid(p)) return;
        List<Sword> owned = SWORDS.stream().filter(a -> a.session.owner.equals(s.owner)).toList();
        // Evicts the owner's oldest swords first. With SWORDS = 2 and three owned, the loop runs
        // for i < 2 and removes two, so the new sword brings the owner back to two. With fewer
        // owned than the limit, nothing is removed.
        for (int i=0;i<owned.size()-RaikiriConfig.SWORDS.get()+1;i++) remove(owned.get(i), p.m_284548_());
        // The global anchor limit is checked after the eviction above.
        if (SWORDS.size() >= RaikiriConfig.ANCHORS.get()) return;
        Sword sword = new Sword(s,pos,p.m_9236_().m_46467_(), AwakenedAttackScaling.attack(p)); SWORDS.add(sword); SoulActivityService.triggered(p,p.m_21205_(),SoulLegacyState.Legacy.RAIKIRI); syncNewViewers(p.m_284548_(), sword);
    }
    private static boolean validSword(ServerPlayer p, Sword sword) {
        ServerLevel level=p.m_284548_();
        if (!sword.session.valid(p) || level.m_46467_()>=sword.expires || !RaikiriActionObserver.loaded(level,new AABB(sword.pos,sword.pos.m_82520_(0,1.5,0)))) return false;
        HitResult hit = level.m_45547_(new ClipContext(sword.pos.m_82520_(0,.15,0),sword.pos.m_82520_(0,-.2,0),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p));
        // The short downward cast must meet a block within 0.1 of the planted position, so a sword
        // whose support block is gone stops being valid.
        return hit.m_6662_()==HitResult.Type.BLOCK && hit.m_82450_().m_82557_(sword.pos)<.01;
    }
    static void tick(MinecraftServer server) {
        Iterator<Trail> trails=TRAILS.iterator();
        while (trails.hasNext()) {
            Trail t=trails.next(); ServerPlayer p=RaikiriActionObserver.owner(server,t.session);
            if (!t.session.valid(p)) { trails.remove(); continue; }
            long now=p.m_9236_().m_46467_();
            if (t.burst != null) t.burst.tick(p, now);
            // At most one strike fires per trail per tick, even if several are already due.
            if (t.index<t.strikes.size() && now>=t.strikes.get(t.index).due) {
                Vec3 at=t.strikes.get(t.index++).position.m_82520_(0,.4,0);
                // A strike over unloaded ground is still used up, but it deals no damage.
                if (RaikiriActionObserver.loaded(p.m_284548_(), new AABB(at,at).m_82400_(.2))) {
                    SoulActivityService.triggered(p,p.m_21205_(),SoulLegacyState.Legacy.RAIKIRI); AwakenedBladeCombat.visual(p.m_284548_(),SoulLegacyState.Legacy.RAIKIRI,7,at.m_82520_(0,2.4,0),at,0);
                    double radius=RaikiriConfig.STRIKE_RADIUS.get();
                    for (LivingEntity target : targets(p, at, radius, 2)) {
                        // Each target's share comes from the trail's shared Budget, capped per
                        // target by targetBudget.
                        float amount=t.budget.reserve(target.m_20148_(),t.targetBudget); damage(p,target,amount,DamageKind.TRAIL_STRIKE);
                    }
                }
            }
            if ((t.sealed && t.index>=t.strikes.size() && (t.burst==null || t.burst.resolved())) || now>t.expires) trails.remove();
        }
        Iterator<Sword> swords=SWORDS.iterator();
        while (swords.hasNext()) {
            Sword s=swords.next(); ServerPlayer p=RaikiriActionObserver.owner(server,s.session);
            // A sword whose owner is offline or whose checks fail is shown vanishing in its
            // session's dimension, if that level exists, before it is dropped.
            if (p==null || !validSword(p,s)) { ServerLevel level=server.m_129880_(s.session.dimension); if(level!=null) vanish(level,s); swords.remove(); continue; }
            // New nearby viewers are checked every 20 ticks; discharges wait until the next
            // scheduled round.
            long now=p.m_9236_().m_46467_(); if(now%20==0) syncNewViewers(p.m_284548_(),s); if(now<s.next) continue; s.next=now+RaikiriConfig.PERIOD.get();
            List<LivingEntity> targets=targets(p,s.pos.m_82520_(0,.5,0),RaikiriConfig.SWORD_RANGE.get(),RaikiriConfig.TARGETS.get()); if(targets.isEmpty()) continue;
            // Each target asks for an even share, so a roundBudget of 6 over three targets asks 2
            // each. The loop stops at the first reservation of zero or less.
            for(LivingEntity target:targets){ float amount=s.budget.reserve(target.m_20148_(),s.roundBudget/targets.size()); if(amount<=0) break; if(damage(p,target,amount,DamageKind.SWORD_DISCHARGE)) AwakenedBladeCombat.visual(p.m_284548_(),SoulLegacyState.Legacy.RAIKIRI,7,s.pos.m_82520_(0,.8,0),target.m_20191_().m_82399_(),0); }
        }
    }
    static List<LivingEntity> targets(ServerPlayer p, Vec3 origin, double radius, int limit) {
        // An unloaded search box yields no targets at all.
        ServerLevel level=p.m_284548_(); AABB box=new AABB(origin,origin).m_82400_(radius); if(!RaikiriActionObserver.loaded(level,box)) return List.of();
        List<LivingEntity> candidates=new ArrayList<>(); level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),box,t->true,candidates,32);
        // The box is a cube, so the squared-distance filter trims it to a sphere. Candidates are
        // then sorted nearest first, and only those with an open line from the origin count toward
        // the limit.
        return candidates.stream().filter(t->AwakenedBladeCombat.canAffect(p,t) && t.m_20191_().m_82399_().m_82557_(origin)<=radius*radius)
            .sorted(Comparator.comparingDouble(t->t.m_20238_(origin))).filter(t->clearPath(level,origin,t.m_20191_().m_82399_(),p)).limit(limit).toList();
    }
    static boolean clearPath(ServerLevel level, Vec3 from, Vec3 to, ServerPlayer p) {
        // True only when the span is loaded and the block-collider cast reaches the end without
        // hitting anything.
        return RaikiriActionObserver.loaded(level,new AABB(from,to)) && level.m_45547_(new ClipContext(from,to,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).m_6662_()==HitResult.Type.MISS;
    }
    static boolean damage(ServerPlayer p, LivingEntity target, float amount, DamageKind kind) {
        // Returns false for a non-positive amount, for a call made while another discharge is in
        // progress, or for a target the player may not affect.
        if (amount<=0 || IMPACT.get()!=null || !AwakenedBladeCombat.canAffect(p,target)) return false;
        ISlashBladeState bladeState = p.m_21205_().getCapability(ModularSlashBladeItem.BLADESTATE).orElse(null);
        // A blade in a combo other than NONE must be in the observer's active combo, or the hit is
        // skipped.
        if (bladeState != null && !ComboStateRegistry.NONE.getId().equals(bladeState.getComboSeq()) && !bladeState.getComboSeq().equals(RaikiriActionObserver.activeCombo(p,bladeState))) return false;
        // Zeroes target.f_19802_ for this hit and keeps the old value; the finally block restores
        // it only when the hit did not land.
        int previous=target.f_19802_; float before=target.m_21223_(); target.f_19802_=0;
        IConcentrationRank rank=p.getCapability(CapabilityConcentrationRank.RANK_POINT).orElse(null);
        long raw=rank==null?0:rank.getRawRankPoint(), updated=rank==null?0:rank.getLastUpdate(), rise=rank==null?0:rank.getLastRankRise();
        IMPACT.set(new Impact(target,amount,kind)); boolean landed=false;
        try {
            // A hit counts as landed only if the call reports success and the target's health
            // actually dropped.
            landed=InheritedCombatDamage.apply(() -> SoulLegacyDamageGuard.apply(() -> target.m_6469_(p.m_9236_().m_269111_().m_269075_(p),amount))) && target.m_21223_()<before;
            if (landed) SoulActivityService.triggered(p,p.m_21205_(),SoulLegacyState.Legacy.RAIKIRI); return landed;
        } finally {
            IMPACT.remove(); if(!landed) target.f_19802_=previous;
            // Discharge hits must not alter the player's style rank; restore it if it changed.
            if (rank!=null && (rank.getRawRankPoint()!=raw || rank.getLastUpdate()!=updated || rank.getLastRankRise()!=rise)) {
                rank.setRawRankPoint(raw); rank.setLastUpdte(updated); rank.setLastRankRise(rise); rank.addRankPoint(p,0);
            }
        }
    }
    /**
     * Cancels knockback on the impact target for every kind except TRAIL_STRIKE.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void dischargeKnockback(LivingKnockBackEvent e){ Impact impact=IMPACT.get(); if(impact!=null && impact.kind!=DamageKind.TRAIL_STRIKE && e.getEntity()==impact.target) e.setCanceled(true); }
    /**
     * Runs at lowest priority so the cap applies after other handlers change the amount. The
     * result is clamped to between 0 and the reserved amount, and a non-finite amount becomes 0.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void capHurt(LivingHurtEvent e){ Impact i=IMPACT.get(); if(i!=null&&e.getEntity()==i.target) e.setAmount(Float.isFinite(e.getAmount())?Math.max(0,Math.min(i.cap,e.getAmount())):0);}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void capDamage(LivingDamageEvent e){ Impact i=IMPACT.get(); if(i!=null&&e.getEntity()==i.target) e.setAmount(Float.isFinite(e.getAmount())?Math.max(0,Math.min(i.cap,e.getAmount())):0);}
    /**
     * Each player within 64 blocks gets the spawn visual once, tracked in viewers; the sword's
     * remaining lifetime travels in the vector's x component.
     */
    private static void syncNewViewers(ServerLevel level, Sword s){ for(ServerPlayer viewer:level.m_6907_()) if(viewer.m_20238_(s.pos)<=64*64 && s.viewers.add(viewer.m_20148_())) AwakenedBladeCombat.visualTo(viewer,5,s.pos,new Vec3(s.expires-level.m_46467_(),0,0),s.visual); }
    private static void vanish(ServerLevel level, Sword s){ AwakenedBladeCombat.visual(level,SoulLegacyState.Legacy.RAIKIRI,6,s.pos,s.pos,s.visual); }
    private static void remove(Sword s, ServerLevel level){ vanish(level,s); SWORDS.remove(s); }
    /**
     * Drops all of one owner's trails and swords; vanish visuals are sent only when a server and
     * the sword's level are available.
     */
    static void clear(UUID owner, MinecraftServer server){ TRAILS.removeIf(t->t.session.owner.equals(owner)); Iterator<Sword> it=SWORDS.iterator(); while(it.hasNext()){ Sword s=it.next(); if(!s.session.owner.equals(owner)) continue; ServerLevel l=server==null?null:server.m_129880_(s.session.dimension); if(l!=null) vanish(l,s); it.remove(); } }
    static int swordCount(UUID owner){ return (int)SWORDS.stream().filter(s->s.session.owner.equals(owner)).count(); }
    static int trailCount(UUID owner){ return (int)TRAILS.stream().filter(t->t.session.owner.equals(owner)).count(); }
    /**
     * Lists every sampled strike position, including strikes that have already fired.
     */
    static List<Vec3> samples(UUID owner){ return TRAILS.stream().filter(t->t.session.owner.equals(owner)).flatMap(t->t.strikes.stream()).map(Strike::position).toList(); }
    static boolean bursting(UUID owner){ return TRAILS.stream().anyMatch(t->t.session.owner.equals(owner)&&t.burst!=null&&!t.burst.resolved()); }
    /**
     * Once forgotten, a viewer receives the spawn visual again at the next sync.
     */
    static void forgetViewer(UUID viewer){ for(Sword sword:SWORDS) sword.viewers.remove(viewer); }
    /**
     * Empties both lists without sending any vanish visuals.
     */
    static void reset(){ TRAILS.clear(); SWORDS.clear(); }
    private RaikiriFieldService(){}
}
