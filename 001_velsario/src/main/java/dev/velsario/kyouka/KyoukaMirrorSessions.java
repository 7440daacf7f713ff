/*
 * Tracks per-player mirror sessions on the server side. A committed slash-blade combo is stored as
 * an Action, slash effects spawned while that Action is valid are tagged with it, and hits on
 * legal, in-range targets turn it into a LastMirrorSlash. While the armor effect holds, each
 * accepted hit queues a water Pending. Otherwise the slash is kept, so that a rank change into SSS
 * can queue one replay Pending that is broadcast to nearby clients. The END phase of each server
 * tick runs step, which drops sessions that fail their checks and fires due Pendings; logout,
 * dimension change, level unload and server stop end armor and cancel Pendings before the state is
 * dropped.
 */
package dev.velsario.kyouka;

import dev.velsario.combat.BladeStyle;
import dev.velsario.combat.StyleResolver;
import dev.velsario.config.GameplayConfig;
import dev.velsario.easteregg.AwakenedAttackScaling;
import dev.velsario.easteregg.SoulActivityService;
import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.easteregg.SoulSkillState;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.network.KyoukaMirrorPacket;
import dev.velsario.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class KyoukaMirrorSessions {
    /**
     * The blade stack is compared by reference in validAction and armored, so only the same held
     * stack instance keeps an Action valid; started is the native last action time, which hit
     * matches exactly.
     */
    record Action(ItemStack blade, UUID weapon, ResourceLocation combo, long started) {}
    /**
     * Snapshot taken when a hit is accepted: the target's ids and position, the owner's yaw and
     * the scaled attack value.
     */
    record LastMirrorSlash(Action action, UUID target, int targetId, long tick,
                           Vec3 anchor, float yaw, float attack) {}
    /**
     * water Pendings come from armored hits, are never sent as packets and are removed on their
     * due tick; replay Pendings are announced to clients and stay 20 ticks past due before a stop
     * packet.
     */
    record Pending(LastMirrorSlash slash, long due, boolean water, UUID visual) {}

    /**
     * promotion is -1 when no SSS promotion is waiting, and nextAttack and replayUntil are tick
     * values before which hit accepts nothing.
     */
    static final class State {
        final ServerPlayer owner;
        final ResourceLocation dimension;
        Action action;
        Action accepted;
        LastMirrorSlash last;
        final List<Pending> pending=new ArrayList<>();
        ItemStack armorBlade;
        UUID armorWeapon;
        long promotion=-1L;
        long nextAttack;
        long replayUntil;

        State(ServerPlayer o) {
            owner=o;
            // Captured once at creation; each validity check compares the owner's current
            // dimension with it, so leaving the dimension invalidates the session.
            dimension=o.m_9236_().m_46472_().m_135782_();
        }
    }

    /**
     * Tag key holding the per-blade UUID that Actions and the armor state must still match.
     */
    static final String WEAPON="blade_tetra_awakened_v2_id";
    /**
     * Key in the player's persisted data holding the clock value until which a replay is refused.
     */
    private static final String COOLDOWN="blade_tetra_mirror_recall_until";
    /**
     * Keyed by player UUID; state() bounds its size by the global and per-level session limits.
     */
    static final Map<UUID, State> STATES=new HashMap<>();
    /**
     * Identity map so each slash entity instance keeps the Action that was current when it
     * spawned, even after the player's Action changes.
     */
    private static final Map<EntitySlashEffect, Action> SHOTS=new IdentityHashMap<>();

    /**
     * A blade without the BLADESTATE capability counts as broken, so it is ineligible.
     */
    public static boolean eligible(ItemStack blade) {
        return GameplayConfig.ENABLE_AWAKENED_V2.get()
                && blade.m_41720_() instanceof ModularSlashBladeItem
                && SoulSkillState.available(blade, SoulLegacyState.Legacy.KYOUKA)
                && blade.getCapability(ItemSlashBlade.BLADESTATE)
                .map(v -> !v.isBroken()).orElse(false);
    }

    /**
     * Targets must be Enemy instances or Mobs whose m_5448_() is the owner, and players, tamables,
     * animals, water animals and allies in either direction are excluded even if hostile.
     */
    public static boolean legal(ServerPlayer owner, LivingEntity target) {
        return target!=owner && target.m_6084_() && target.m_9236_()==owner.m_9236_()
                && target.m_6097_() && !(target instanceof Player)
                && !(target instanceof TamableAnimal) && !(target instanceof Animal)
                && !(target instanceof WaterAnimal) && !owner.m_7307_(target)
                && !target.m_7307_(owner) && (target instanceof Enemy
                || target instanceof Mob mob && mob.m_5448_()==owner);
    }

    static boolean inRange(ServerPlayer owner, LivingEntity target) {
        double r=GameplayConfig.KYOUKA_RANGE.get();
        // Squared distances avoid a square root, e.g. a range of 8 compares against 64; the id
        // lookup must return the very same entity.
        return owner.m_20280_(target)<=r*r && owner.m_284548_().m_46805_(target.m_20183_())
                && owner.m_284548_().m_6815_(target.m_19879_())==target;
    }

    /**
     * Read from the server's m_129783_() level rather than the player's level, so COOLDOWN values
     * are compared on the same clock whatever level the player is in.
     */
    private static long clock(ServerPlayer p) { return p.m_20194_().m_129783_().m_46467_(); }

    private static UUID weapon(ItemStack blade) {
        CompoundTag tag=blade.m_41784_();
        // The first call assigns a random UUID; later calls return the stored one, so every Action
        // for this stack shares it.
        if(!tag.m_128403_(WEAPON)) tag.m_128362_(WEAPON, UUID.randomUUID());
        return tag.m_128342_(WEAPON);
    }

    /**
     * Returns null once either limit is reached, e.g. with a global limit of 2 and two sessions
     * open a third player gets none, so every caller must check for null.
     */
    private static State state(ServerPlayer p) {
        State s=STATES.get(p.m_20148_());
        if(s==null && STATES.size()<GameplayConfig.KYOUKA_MAX_SESSIONS.get()
                && STATES.values().stream().filter(v->v.owner.m_9236_()==p.m_9236_())
                .count()<GameplayConfig.KYOUKA_WORLD_SESSIONS.get()) {
            s=new State(p); STATES.put(p.m_20148_(), s);
        }
        return s;
    }

    static void committed(ServerPlayer p, ISlashBladeState nativeState) {
        State s=state(p);
        if(s==null) return;
        ResourceLocation combo=nativeState.getComboSeq();
        // Idle combos return early without touching the stored Action, so a pending slash survives
        // the blade returning to rest.
        if(combo.m_135815_().equals("none") || combo.m_135815_().equals("standby")) return;
        // A combo the KYOUKA skill does not accept clears the Action rather than leaving a stale
        // one.
        s.action=SoulSkillState.acceptsAction(p.m_21205_(), SoulLegacyState.Legacy.KYOUKA, combo)
                ? new Action(p.m_21205_(), weapon(p.m_21205_()), combo,
                nativeState.getLastActionTime()) : null;
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void spawned(EntityJoinLevelEvent event) {
        // Only freshly spawned effects of exactly this class count; subclasses and entities loaded
        // from disk are ignored.
        if(event.getLevel().m_5776_() || event.loadedFromDisk()
                || event.getEntity().getClass()!=EntitySlashEffect.class
                || !(event.getEntity() instanceof EntitySlashEffect slash)
                || !(slash.getShooter() instanceof ServerPlayer p)) return;
        State s=STATES.get(p.m_20148_());
        // Tagging stops at 1024 entries until step prunes the map.
        if(s!=null && s.action!=null && validAction(s, s.action)
                && SHOTS.size()<1024)
            SHOTS.put(slash, s.action);
    }

    /**
     * Besides the player checks, the held stack must be the Action's stack instance and still
     * carry the same WEAPON UUID; a null Action fails.
     */
    static boolean validAction(State s, Action a) {
        ServerPlayer p=s.owner;
        return !p.m_213877_() && p.m_6084_() && !p.m_5833_()
                && p.m_9236_().m_46472_().m_135782_().equals(s.dimension)
                && a!=null && p.m_21205_()==a.blade && eligible(a.blade)
                && SoulSkillState.acceptsAction(a.blade, SoulLegacyState.Legacy.KYOUKA, a.combo)
                && a.blade.m_41782_() && a.blade.m_41783_().m_128403_(WEAPON)
                && a.weapon.equals(a.blade.m_41783_().m_128342_(WEAPON));
    }

    public static boolean armored(ServerPlayer p) {
        State s=STATES.get(p.m_20148_());
        // Armor holds only while the effect is present, the held stack is the one armor was
        // started with and its WEAPON UUID is unchanged.
        return p.m_21023_(WaterMirrorEffect.ARMOR.get()) && s!=null && s.armorBlade!=null
                && p.m_21205_()==s.armorBlade && eligible(s.armorBlade) && p.m_6084_()
                && !p.m_5833_() && !p.m_213877_() && p.m_20146_()>0
                && p.m_9236_().m_46472_().m_135782_().equals(s.dimension)
                && s.armorBlade.m_41782_() && s.armorBlade.m_41783_().m_128403_(WEAPON)
                && s.armorWeapon.equals(s.armorBlade.m_41783_().m_128342_(WEAPON));
    }

    static void activate(ServerPlayer p, Set<EntitySpiralSwords> ignored) {
        // Called from KyoukaSpiralObserver.flush with the collected spiral swords.
        if(!p.m_6084_() || p.m_213877_() || p.m_5833_() || p.m_20146_()<=0
                || !eligible(p.m_21205_())
                || !SoulSkillState.enabled(p.m_21205_(), SoulLegacyState.Legacy.KYOUKA)) return;
        State s=state(p);
        // A player who is already armored is left alone, so repeated spiral batches do not reset
        // the session.
        if(s==null || armored(p)) return;
        // Starting armor discards queued replays and any stored slash or promotion, so no replay
        // fires under armor.
        cancelPending(s);
        s.last=null; s.promotion=-1L; s.replayUntil=0L;
        s.armorBlade=p.m_21205_(); s.armorWeapon=weapon(s.armorBlade);
        p.m_7292_(new MobEffectInstance(WaterMirrorEffect.ARMOR.get(),
                -1, 0, false, false, true));
        // Rechecked after applying the effect so the trigger only fires if armor actually took
        // hold.
        if(armored(p)) SoulActivityService.triggered(p, s.armorBlade,
                SoulLegacyState.Legacy.KYOUKA);
    }

    public static void rankChanged(LivingEntity user, int before, int after) {
        rankChanged(user, before, after, null);
    }

    /**
     * Only a rise from below SSS to SSS or above counts, e.g. going from A to SSS does, while SSS
     * to SSS does not.
     */
    public static void rankChanged(LivingEntity user, int before, int after, DamageSource source) {
        if(!(user instanceof ServerPlayer p)
                || before>=IConcentrationRank.ConcentrationRanks.SSS.level
                || after<IConcentrationRank.ConcentrationRanks.SSS.level
                || !eligible(p.m_21205_())) return;
        State s=state(p);
        if(s==null || armored(p)) return;
        // For CUSTOM style the rank change must come from a valid KYOUKA action: the tagged shot's
        // Action when the source is a slash effect, the player's Action for other sources, or the
        // native combo when no source is given.
        if(StyleResolver.resolve(p.m_21205_())==BladeStyle.CUSTOM) {
            if(source!=null) {
                Action action=source.m_7640_() instanceof EntitySlashEffect slash
                        ? SHOTS.get(slash) : s.action;
                if(!validAction(s, action)) return;
            } else if(!p.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).map(v->
                    SoulSkillState.acceptsAction(p.m_21205_(), SoulLegacyState.Legacy.KYOUKA,
                            v.getComboSeq())).orElse(false)) return;
        }
        // Only records the tick; step consumes it on the following pass.
        s.promotion=p.m_9236_().m_46467_();
    }

    static void hit(ServerPlayer p, LivingEntity target, DamageSource source) {
        State s=STATES.get(p.m_20148_());
        if(s==null || !legal(p, target) || !inRange(p, target)) return;
        Action a=source.m_7640_() instanceof EntitySlashEffect slash ? SHOTS.get(slash) : s.action;
        long now=p.m_9236_().m_46467_();
        // accepted==a lets each Action produce one mirror slash; nextAttack and replayUntil add
        // tick gates.
        if(!validAction(s, a) || s.accepted==a || now<s.nextAttack || now<s.replayUntil) return;
        ISlashBladeState nativeState=p.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        // Direct hits must come within 60 ticks of the combo starting and the native state must
        // still show the same combo and action time; slash-effect hits skip this because they can
        // land later.
        if(!(source.m_7640_() instanceof EntitySlashEffect) && (now-a.started>60L || nativeState==null
                || !nativeState.getComboSeq().equals(a.combo)
                || nativeState.getLastActionTime()!=a.started)) return;
        float attack=AwakenedAttackScaling.attack(p);
        if(attack<=0.0F) return;
        int tempo=AwakenedAttackScaling.tempoStep(attack);
        // A tempo step of 2 allows the next accepted hit one tick later, any other step two ticks
        // later.
        s.accepted=a; s.nextAttack=now+(tempo==2 ? 1L : 2L);
        LastMirrorSlash last=new LastMirrorSlash(a, target.m_20148_(), target.m_19879_(), now,
                target.m_20182_(), p.m_146908_(), attack);
        if(armored(p)) {
            // At most 8 water Pendings are queued; further hits are accepted but produce nothing.
            if(s.pending.size()<8) {
                // Higher tempo shortens the wait, e.g. step 1 gives 12 ticks and step 2 gives 10.
                int delay=14-2*tempo;
                s.pending.add(new Pending(last, now+delay, true, UUID.randomUUID()));
                SoulActivityService.triggered(p, a.blade, SoulLegacyState.Legacy.KYOUKA);
                WaterMirrorCombat.visual(p, target, 3, delay);
            }
        } else s.last=last;
    }

    private static CompoundTag persisted(ServerPlayer p) {
        CompoundTag root=p.getPersistentData();
        // Type 10 is the NBT compound type, so a missing or differently typed entry is replaced by
        // an empty compound.
        if(!root.m_128425_("PlayerPersisted", 10))
            root.m_128365_("PlayerPersisted", new CompoundTag());
        return root.m_128469_("PlayerPersisted");
    }

    /**
     * Removes only water Pendings; replay Pendings survive unless the caller also runs
     * cancelPending.
     */
    static void endArmor(State s) {
        if(s.armorBlade!=null && s.owner.m_21023_(WaterMirrorEffect.ARMOR.get()))
            WaterMirrorCombat.visual(s.owner, s.owner, 4, 12);
        s.owner.m_21195_(WaterMirrorEffect.ARMOR.get());
        s.armorBlade=null; s.armorWeapon=null; s.pending.removeIf(Pending::water);
        s.last=null; s.promotion=-1L;
    }

    /**
     * Stop packets carry an empty stack, and start packets a copy of the blade so the packet holds
     * no reference to the live stack.
     */
    private static KyoukaMirrorPacket packet(State s, Pending h, boolean stop) {
        LastMirrorSlash l=h.slash;
        return new KyoukaMirrorPacket(h.visual, s.owner.m_20148_(), l.action.weapon,
                l.target, l.targetId, s.dimension, l.action.combo,
                h.due, 1L, l.yaw, l.anchor, stop,
                stop ? ItemStack.f_41583_ : l.action.blade.m_41777_());
    }

    /**
     * Sent to players within 96 blocks of the target anchor in the session's dimension.
     */
    private static void mirrorPacket(State s, Pending h, boolean stop) {
        LastMirrorSlash l=h.slash;
        ModNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        l.anchor.f_82479_, l.anchor.f_82480_, l.anchor.f_82481_, 96.0,
                        ResourceKey.m_135785_(Registries.f_256858_, s.dimension))),
                packet(s, h, stop));
    }

    /**
     * Water Pendings count only while armor still holds, matching the removal rule in step.
     */
    public static boolean hasPendingAttack(ServerPlayer p) {
        State s=STATES.get(p.m_20148_());
        return s!=null && s.pending.stream().anyMatch(h->validAction(s, h.slash.action)
                && (!h.water || armored(p)));
    }

    /**
     * Unlike hasPendingAttack, any queued Pending blocks, even one that step is about to drop.
     */
    public static boolean switchBlocked(ServerPlayer p) {
        State s=STATES.get(p.m_20148_());
        return s!=null && !s.pending.isEmpty();
    }

    public static void releaseForSwitch(ServerPlayer p) {
        State s=STATES.remove(p.m_20148_());
        if(s!=null) { endArmor(s); cancelPending(s); }
    }

    private static void cancelPending(State s) {
        // Only replay Pendings were ever announced, so only they need stop packets.
        for(Pending h : s.pending) if(!h.water) mirrorPacket(s, h, true);
        s.pending.clear();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if(event.phase==TickEvent.Phase.END) step();
    }

    static void step() {
        // Flushing first lets armor start before this tick's Pendings are checked.
        KyoukaSpiralObserver.flush();
        SHOTS.keySet().removeIf(e->!e.m_6084_() || e.m_213877_());
        // Iterates over a copy because sessions are removed inside the loop.
        for(State s : List.copyOf(STATES.values())) {
            ServerPlayer p=s.owner;
            long now=p.m_9236_().m_46467_();
            if(p.m_213877_() || !p.m_6084_() || !eligible(p.m_21205_())
                    || !p.m_9236_().m_46472_().m_135782_().equals(s.dimension)) {
                endArmor(s); cancelPending(s); STATES.remove(p.m_20148_(), s); continue;
            }
            if(s.armorBlade!=null && !armored(p)) endArmor(s);
            // A remembered slash expires 60 ticks after its hit.
            if(s.last!=null && (now-s.last.tick>60L || !validAction(s, s.last.action))) s.last=null;
            // After a promotion to SSS, replay the last slash once if the recall cooldown has passed
            if(s.promotion>=0L) {
                // The promotion must be handled within one tick of being recorded, e.g. one set at
                // tick 100 is usable at 100 or 101, and the replay then blocks new hits for 30
                // ticks and sets a 600-unit cooldown.
                if(!armored(p) && s.last!=null && now-s.promotion<=1L && clock(p)
                        >= persisted(p).m_128454_(COOLDOWN)) {
                    Pending h=new Pending(s.last, now+10L, false, UUID.randomUUID());
                    persisted(p).m_128356_(COOLDOWN, clock(p)+600L); s.pending.add(h);
                    SoulActivityService.triggered(p, h.slash.action.blade,
                            SoulLegacyState.Legacy.KYOUKA);
                    WaterMirrorCombat.visual(p, p, 5, 10); s.replayUntil=now+30L;
                    mirrorPacket(s, h, false);
                }
                // Cleared whether or not a replay fired, so a refused promotion is never retried.
                s.promotion=-1L;
            }
            Iterator<Pending> it=s.pending.iterator();
            while(it.hasNext()) {
                Pending h=it.next();
                if(!validAction(s, h.slash.action) || h.water && !armored(p)) {
                    if(!h.water) mirrorPacket(s, h, true); it.remove(); continue;
                }
                if(now<h.due) continue;
                // Damage fires only on the exact due tick; a Pending first reached after that tick
                // never deals damage.
                if(now==h.due) KyoukaMirrorDamageService.apply(s, h);
                // Water Pendings end right after their due tick; replays linger, e.g. due at 110
                // they are stopped at 130.
                if(h.water || now>=h.due+20L) {
                    if(!h.water) mirrorPacket(s, h, true); it.remove();
                }
            }
        }
        // Runs after every session so it sees this tick's queued visuals.
        WaterMirrorCombat.prune();
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        State s=STATES.remove(event.getEntity().m_20148_()); if(s!=null) { endArmor(s); cancelPending(s); }
    }
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        State s=STATES.remove(event.getEntity().m_20148_()); if(s!=null) { endArmor(s); cancelPending(s); }
    }
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // Sessions are not persisted, so any armor effect left on a joining player is removed.
        e.getEntity().m_21195_(WaterMirrorEffect.ARMOR.get());
    }
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking e) {
        // A viewer who starts tracking a session owner or a replay target receives start packets
        // for every live replay, so late viewers still see them.
        if(!(e.getEntity() instanceof ServerPlayer viewer)) return;
        for(State s : STATES.values()) {
            if(s.owner.m_9236_()!=viewer.m_9236_()) continue;
            for(Pending h : s.pending) if(!h.water && (e.getTarget()==s.owner
                    || e.getTarget().m_20148_().equals(h.slash.target)))
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                        packet(s, h, false));
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload e) {
        // Client-side levels hold no sessions.
        if(e.getLevel().m_5776_()) return;
        for(State s : List.copyOf(STATES.values()))
            if(s.owner.m_9236_()==e.getLevel()) {
                endArmor(s); cancelPending(s); STATES.remove(s.owner.m_20148_(), s);
            }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Ends each session before clearing the maps so armor effects are removed and replay stop
        // packets are sent.
        for(State s : List.copyOf(STATES.values())) { endArmor(s); cancelPending(s); }
        STATES.clear(); SHOTS.clear(); KyoukaSpiralObserver.clear();
        WaterMirrorCombat.clear();
    }

    private KyoukaMirrorSessions() {}
}
