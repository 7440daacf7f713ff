/*
 * Tracks a per-player blood reserve on an Akatsuki-enabled blade. A landed aerial cleave with
 * orbiting spiral swords deposits a stage, paying health and shrinking max health through a
 * multiplicative attribute modifier, and an upper slash recalls every stage, healing back what was
 * paid. Server state lives in SESSIONS keyed by player UUID, and sync mirrors it into an NBT
 * compound on the blade so that readers on both sides (visibleFraction, flow, sheathAlpha,
 * meleeExtension) can work from the tag through snapshot. Combo commits reach accept only through
 * a Motion scope: observe opens it, the motion handler records the matching event, and committed
 * checks that event before acting.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.BladeTechniqueHandler;
import dev.velsario.combat.CombatBalanceRules;
import dev.velsario.combat.CombatBalanceRuntime;
import dev.velsario.combat.InheritedCombatDamage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;
import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class AkatsukiBloodBlade {
    public static final String TAG = "blade_tetra_blood_blade";
    /**
     * Fixed UUID so the reserve modifier can be found, replaced and removed across calls and
     * ticks.
     */
    private static final UUID RESERVE = UUID.fromString("efa39f34-8a9b-46d5-a711-94e04a3b1787");
    /**
     * Server-side only; entries are removed by clear and by the server-stopped handler.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Holds the innermost open Motion on this thread; nested scopes chain through Motion.previous.
     */
    private static final ThreadLocal<Motion> MOTION = new ThreadLocal<>();

    /**
     * A stack without the blade-state capability yields false, as does a broken or sealed blade.
     */
    public static boolean supported(ItemStack blade) {
        return AwakenedBladeCombat.replacesLegacy()
                && SoulSkillState.enabled(blade, SoulLegacyState.Legacy.AKATSUKI)
                && blade.getCapability(ItemSlashBlade.BLADESTATE)
                .map(state -> !state.isBroken() && !state.isSealed()).orElse(false);
    }

    /**
     * Class equality excludes subclasses; the final lookup by entity id must return this same
     * instance, so a sword not registered in the player's level does not count.
     */
    static boolean orbiting(ServerPlayer p) {
        return p.m_20197_().stream().anyMatch(e ->
                e.getClass() == EntitySpiralSwords.class
                        && e instanceof EntitySpiralSwords sword
                        && sword.m_6084_() && !sword.itFired()
                        && sword.m_19749_() == p
                        && p.m_9236_().m_6815_(sword.m_19879_()) == sword);
    }

    public static Motion observe(LivingEntity user) {
        return new Motion(user);
    }

    /**
     * Runs first and also sees cancelled events so the event is always recorded; committed rejects
     * cancelled ones itself.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void motion(BladeMotionEvent e) {
        Motion m = MOTION.get();
        if (m != null && m.user == e.getEntity()) m.event = e;
    }

    /**
     * A small state machine keyed by combo id: aerial_cleave arms a window, the loop is ignored,
     * landing may deposit, upperslash recalls, and any other combo disarms the window.
     */
    private static void accept(ServerPlayer p, ISlashBladeState state) {
        if (!supported(p.m_21205_()) || CombatBalanceRuntime.kind(p,p) == CombatBalanceRules.AttackKind.SLASH_ART) return;
        Session s = SESSIONS.get(p.m_20148_());
        String id = state.getComboSeq().toString();
        long now = p.m_9236_().m_46467_();
        // A session is only created here, and only while swords orbit; without them an existing
        // window is disarmed.
        if (id.equals("slashblade:aerial_cleave")) {
            if (orbiting(p)) {
                if (s == null) { s = new Session(p); SESSIONS.put(p.m_20148_(), s); }
                s.cleaveAt = now;
            } else if (s != null) s.cleaveAt = -1L;
            return;
        }
        // Without a session nothing is staged, so there is nothing to deposit or recall.
        if (s == null) return;
        if (id.equals("slashblade:aerial_cleave_loop")) return;
        if (id.equals("slashblade:aerial_cleave_landing")) {
            // The landing must come within 100 ticks of the cleave and on the ground: a cleave at
            // 1000 lands in time at 1100 but not at 1101.
            boolean landed = s.cleaveAt >= 0 && now - s.cleaveAt <= 100 && p.m_20096_();
            s.cleaveAt = -1L;
            // Stage 0 skips the held check because deposit rebinds the blade on the first stage;
            // recallUntil blocks new deposits until the recall and sheath fade have finished.
            if (landed && orbiting(p) && s.stage < AkatsukiBloodRules.STAGES
                    && now >= s.recallUntil && (s.stage == 0 || s.held(p))) deposit(p, s);
            return;
        }
        s.cleaveAt = -1L;
        if ((id.equals("slashblade:upperslash") || id.equals("slashblade:upperslash_jump"))
                && s.stage > 0 && orbiting(p)) {
            float from = AkatsukiBloodRules.fraction(s.stage);
            float heal = s.paid;
            // Strips the tag from the old blade and any bound copies before the current held stack
            // becomes the session blade; sync then rewrites it there.
            stripBound(p, s);
            s.blade = p.m_21205_();
            s.recallFrom = from;
            s.stage = 0;
            s.paid = 0F;
            // With the current rules this is now + 24 + 4 = now + 28 ticks.
            s.recallUntil = now + AkatsukiBloodRules.RECALL_TICKS + AkatsukiBloodRules.SHEATH_FADE_TICKS;
            s.flowAt = now;
            s.flowKind = 2;
            s.flowStrength = from;
            // The reserve is removed before healing so max health is restored first, and
            // flowHealth records what was actually gained after clamping: before 10, paid 9, max
            // 20 gives 19 and flowHealth 9.
            float before = p.m_21223_();
            removeReserve(p);
            p.m_21153_(Math.min(p.m_21233_(), before + heal));
            s.flowHealth = p.m_21223_() - before;
            sync(p, s);
            SoulActivityService.triggered(p, s.blade, SoulLegacyState.Legacy.AKATSUKI);
        }
    }

    private static void deposit(ServerPlayer p, Session s) {
        // Cost is measured against the unreduced max health so each stage reserves its share of the original pool.
        float basis = p.m_21233_() / (1F - AkatsukiBloodRules.reserved(s.stage));
        // From stage 1 to 2 with basis 20: 20 * (0.25 - 0.10) = 3 health.
        float cost = basis * (AkatsukiBloodRules.reserved(s.stage + 1) - AkatsukiBloodRules.reserved(s.stage));
        float health = p.m_21223_();
        // A deposit that would leave under 2 health is refused without changing any state.
        if (!Float.isFinite(cost) || cost <= 0F || health - cost < 2F) return;
        // The first stage rebinds the session to the held blade, clearing the tag from the
        // previous one, and starts the sheath fade.
        if (s.stage == 0) { strip(s.blade); s.blade = p.m_21205_(); s.sheathAt = p.m_9236_().m_46467_(); }
        s.stage++;
        s.paid += cost;
        s.flowHealth = -cost;
        // The old modifier is removed first so only one RESERVE modifier exists, carrying the new
        // stage's total.
        removeReserve(p);
        // MULTIPLY_TOTAL with -0.45 at stage 3 leaves 55% of max health.
        p.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(RESERVE,
                "Akatsuki blood reserve", -AkatsukiBloodRules.reserved(s.stage),
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        p.m_21153_(health - cost);
        s.flowAt = p.m_9236_().m_46467_();
        s.flowKind = 1;
        s.flowStrength = AkatsukiBloodRules.fraction(s.stage);
        sync(p, s);
        SoulActivityService.triggered(p, s.blade, SoulLegacyState.Legacy.AKATSUKI);
    }

    /**
     * Records the player object, dimension and entity id the tag was written for, which tick
     * compares to detect when a resync is needed, then writes the compound and broadcasts the
     * player's open menu.
     */
    private static void sync(ServerPlayer p, Session s) {
        s.owner = p;
        s.dimension = p.m_9236_().m_46472_().m_135782_().toString();
        s.entityId = p.m_19879_();
        CompoundTag t = new CompoundTag();
        t.m_128362_("owner", p.m_20148_()); t.m_128362_("binding", s.binding);
        t.m_128405_("entity", p.m_19879_()); t.m_128359_("dimension", s.dimension);
        t.m_128405_("stage", s.stage); t.m_128356_("flowAt", s.flowAt);
        t.m_128405_("flowKind", s.flowKind); t.m_128350_("flowStrength", s.flowStrength);
        t.m_128350_("flowHealth", s.flowHealth); t.m_128350_("from", s.recallFrom);
        t.m_128356_("sheathAt", s.sheathAt);
        s.blade.m_41784_().m_128365_(TAG, t); p.f_36096_.m_38946_();
    }

    /**
     * Returns the tag only when the blade is supported, is the very stack held in the main hand,
     * and its owner, entity id and dimension match the player; on the server the session must also
     * be held, while the client relies on the tag alone.
     */
    private static CompoundTag snapshot(Player p, ItemStack blade) {
        if (!supported(blade) || !blade.m_41782_() || !blade.m_41783_().m_128441_(TAG)
                || p.m_21205_() != blade) return null;
        CompoundTag t = blade.m_41783_().m_128469_(TAG);
        if (!t.m_128403_("owner") || !t.m_128342_("owner").equals(p.m_20148_())
                || t.m_128451_("entity") != p.m_19879_()
                || !t.m_128461_("dimension").equals(p.m_9236_().m_46472_().m_135782_().toString()))
            return null;
        if (!p.m_9236_().m_5776_()) {
            Session s = SESSIONS.get(p.m_20148_());
            if (s == null || !s.held(p)) return null;
        }
        return t;
    }

    public static float visibleFraction(Player p, ItemStack blade) { return visibleFraction(p, blade, 0F); }

    /**
     * During a recall the fraction shrinks from the recorded value along the recall curve;
     * otherwise it is stage / 3. Example: from 1 at age 10 gives 1 * (1 - smooth(0.5)) = 0.5.
     */
    public static float visibleFraction(Player p, ItemStack blade, float partial) {
        CompoundTag t = snapshot(p, blade);
        if (t == null) return 0F;
        return t.m_128451_("flowKind") == 2
                ? t.m_128457_("from")
                * AkatsukiBloodRules.recall(p.m_9236_().m_46467_() - t.m_128454_("flowAt") + partial)
                : AkatsukiBloodRules.fraction(t.m_128451_("stage"));
    }

    public record Flow(boolean returning, float age, float progress, float strength, float health) { }
    /**
     * Age counts from flowAt plus the partial tick; injections last 16 ticks and recalls 24. Null
     * outside that window or for flowKind 0, as in a fresh session before any flow.
     */
    public static Flow flow(Player p, ItemStack blade, float partial) {
        CompoundTag t = snapshot(p, blade); if (t == null) return null;
        int kind = t.m_128451_("flowKind"); if (kind != 1 && kind != 2) return null;
        float age = p.m_9236_().m_46467_() - t.m_128454_("flowAt") + partial;
        int duration = kind == 1 ? AkatsukiBloodRules.INJECTION_FLOW_TICKS : AkatsukiBloodRules.RECALL_TICKS;
        float strength = t.m_128457_("flowStrength");
        return age >= 0F && age < duration && Float.isFinite(strength) && strength > 0F
                ? new Flow(kind == 2, age, age / duration, Math.min(1F, strength), t.m_128457_("flowHealth"))
                : null;
    }

    /**
     * After a recall the sheath stays hidden for RECALL_TICKS, then fades in over 4 ticks; while
     * staged it fades out over 4 ticks from sheathAt; otherwise it is fully visible.
     */
    public static float sheathAlpha(Player p, ItemStack blade, float partial) {
        CompoundTag t = snapshot(p, blade); if (t == null) return 1F;
        if (t.m_128451_("flowKind") == 2)
            return AkatsukiBloodRules.sheathAfterRecall(p.m_9236_().m_46467_() - t.m_128454_("flowAt") + partial);
        return t.m_128451_("stage") > 0
                ? 1F - AkatsukiBloodRules.smooth((p.m_9236_().m_46467_() - t.m_128454_("sheathAt") + partial)
                / AkatsukiBloodRules.SHEATH_FADE_TICKS) : 1F;
    }

    /**
     * Zero for non-players and during slash arts.
     */
    public static double extraReach(LivingEntity user) {
        if (!(user instanceof Player p) || CombatBalanceRuntime.kind(p,p) == CombatBalanceRules.AttackKind.SLASH_ART) return 0.0D;
        return meleeExtension(p);
    }

    /**
     * Stage 1 gives 0.75 extra reach and stage 3 gives 2.25.
     */
    public static double meleeExtension(Player p) {
        CompoundTag t = snapshot(p, p.m_21205_()); return t == null ? 0.0D
                : AkatsukiBloodRules.EXTRA_REACH * AkatsukiBloodRules.fraction(t.m_128451_("stage"));
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void damage(LivingHurtEvent e) {
        DamageSource source = e.getSource();
        // Only the player's own direct hits on another entity with the player-attack damage type
        // count; secondary, inherited, technique and slash-art damage are left alone.
        if (e.getEntity().m_9236_().m_5776_() || !Float.isFinite(e.getAmount()) || e.getAmount() <= 0F
                || !(source.m_7640_() instanceof ServerPlayer p)
                || source.m_7639_() != p || e.getEntity() == p
                || !source.m_276093_(DamageTypes.f_268464_) || SoulLegacyDamageGuard.isSecondary(source)
                || InheritedCombatDamage.isInherited(source) || BladeTechniqueHandler.isTechniqueDamage(source)
                || CombatBalanceRuntime.kind(p,p) == CombatBalanceRules.AttackKind.SLASH_ART) return;
        Session s = SESSIONS.get(p.m_20148_());
        // Stage 2 turns a 10-damage hit into 12.
        if (s != null && s.held(p) && s.stage > 0)
            e.setAmount(e.getAmount() * (1F + AkatsukiBloodRules.damageBonus(s.stage)));
    }

    public static boolean presenting(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        // True only while an injection or recall flow window is running.
        return s != null && s.held(p) && flow(p, s.blade, 0F) != null;
    }
    public static boolean full(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        return s != null && s.held(p) && s.stage == AkatsukiBloodRules.STAGES;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        Session s = SESSIONS.get(p.m_20148_());
        // Without a session, a leftover modifier and any tag this player owns on the held item are
        // removed.
        if (s == null) { removeReserve(p); stripOwned(p.m_21205_(), p); return; }
        // If the session stack left the inventory, a bound copy in the main inventory takes its
        // place.
        if (!contains(p, s.blade)) {
            ItemStack replacement = ItemStack.f_41583_;
            for (ItemStack item : p.m_150109_().f_35974_) if (bound(item, s, p)) { replacement = item; break; }
            if (!replacement.m_41619_()) { strip(s.blade); s.blade = replacement; sync(p, s); }
        }
        if (s.cleaveAt >= 0L && p.m_9236_().m_46467_() - s.cleaveAt > 100L) s.cleaveAt = -1L;
        // Paid is zero whenever stage is zero, so ending the session needs no refund.
        if (s.stage == 0 && s.cleaveAt < 0L && p.m_9236_().m_46467_() >= s.recallUntil) { clear(p, false); return; }
        // Reapplies the reserve modifier if it has gone missing while stages are held.
        if (s.stage > 0 && p.m_21051_(Attributes.f_22276_).m_22111_(RESERVE) == null)
            p.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(RESERVE,
                    "Akatsuki blood reserve", -AkatsukiBloodRules.reserved(s.stage),
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        if (s.owner != p || s.entityId != p.m_19879_()
                || !p.m_9236_().m_46472_().m_135782_().toString().equals(s.dimension)
                || !bound(s.blade, s, p)) sync(p, s);
        // Other held stacks carrying this player's tag are stripped so stale copies do not render.
        ItemStack held = p.m_21205_(); if (held != s.blade) stripOwned(held, p);
    }

    /**
     * Compares by identity across the main inventory list and the second inventory list, not by
     * stack contents.
     */
    private static boolean contains(Player p, ItemStack stack) {
        for (ItemStack item : p.m_150109_().f_35974_) if (item == stack) return true;
        for (ItemStack item : p.m_150109_().f_35976_) if (item == stack) return true;
        return false;
    }
    /**
     * Binding is random per session, so tags left by an earlier session never match.
     */
    private static boolean bound(ItemStack item, Session s, Player p) {
        if (!item.m_41782_()) return false;
        CompoundTag t = item.m_41783_().m_128469_(TAG);
        return t.m_128403_("owner") && t.m_128342_("owner").equals(p.m_20148_())
                && t.m_128403_("binding") && t.m_128342_("binding").equals(s.binding);
    }
    private static void strip(ItemStack blade) { if (blade.m_41782_()) blade.m_41783_().m_128473_(TAG); }
    private static void stripOwned(ItemStack item, Player p) {
        if (!item.m_41782_()) return;
        CompoundTag tag = item.m_41783_().m_128469_(TAG);
        if (tag.m_128403_("owner") && tag.m_128342_("owner").equals(p.m_20148_())) strip(item);
    }
    private static void stripBound(Player p, Session s) {
        strip(s.blade);
        for (ItemStack item : p.m_150109_().f_35974_) if (bound(item, s, p)) strip(item);
        for (ItemStack item : p.m_150109_().f_35976_) if (bound(item, s, p)) strip(item);
    }
    private static void removeReserve(Player p) {
        AttributeInstance a = p.m_21051_(Attributes.f_22276_);
        if (a != null && a.m_22111_(RESERVE) != null) a.m_22120_(RESERVE);
    }
    /**
     * The refund goes back only to a living player, clamped to max health after the reserve is
     * removed.
     */
    private static void clear(Player p, boolean refund) {
        Session s = SESSIONS.remove(p.m_20148_()); removeReserve(p);
        if (s == null) return; stripBound(p, s);
        if (refund && p.m_6084_()) p.m_21153_(Math.min(p.m_21233_(), p.m_21223_() + s.paid));
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { clear(e.getEntity(), true); }
    /**
     * Clears any stale session and strips this player's tags from the main inventory.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        clear(e.getEntity(), false);
        for (ItemStack item : e.getEntity().m_150109_().f_35974_) stripOwned(item, e.getEntity());
    }
    /**
     * A dimension change disarms the cleave window and rewrites the tag with the new dimension.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            Session s = SESSIONS.get(p.m_20148_());
            if (s != null) { s.cleaveAt = -1L; sync(p, s); }
        }
    }
    /**
     * The new player entity loses the modifier; on death the session is also ended.
     */
    @SubscribeEvent public static void clone(PlayerEvent.Clone e) { removeReserve(e.getEntity()); if (e.isWasDeath()) clear(e.getEntity(), false); }
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof Player p) clear(p, false);
    }
    /**
     * Online players get their paid health back while the server stops; the stopped handler drops
     * whatever remains without refund.
     */
    @SubscribeEvent public static void stopping(ServerStoppingEvent e) {
        for (ServerPlayer p : e.getServer().m_6846_().m_11314_()) clear(p, true);
    }
    @SubscribeEvent public static void stop(ServerStoppedEvent e) {
        for (Session s : SESSIONS.values()) { removeReserve(s.owner); strip(s.blade); }
        SESSIONS.clear();
    }

    // Scoped per thread: captures the motion event fired while a combo action is being committed.
    public static final class Motion implements AutoCloseable {
        final LivingEntity user; final Motion previous; BladeMotionEvent event;
        Motion(LivingEntity user) { this.user = user; previous = MOTION.get(); MOTION.set(this); }
        /**
         * Acts only for an uncancelled event from the same user and combo, with the action stamped
         * at the current game time, on a server player.
         */
        public void committed(ISlashBladeState state) {
            if (event != null && !event.isCanceled() && event.getEntity() == user
                    && state.getComboSeq().equals(event.getCombo())
                    && state.getLastActionTime() == user.m_9236_().m_46467_()
                    && user instanceof ServerPlayer p) accept(p, state);
        }
        /**
         * Restores the previous scope, so scopes must be closed in reverse order of opening.
         */
        @Override public void close() { if (previous == null) MOTION.remove(); else MOTION.set(previous); }
    }

    private static final class Session {
        ServerPlayer owner; ItemStack blade; final UUID binding = UUID.randomUUID();
        int stage; float paid; long cleaveAt = -1L; long recallUntil; long flowAt; long sheathAt;
        /**
         * flowKind is 0 before any flow, 1 for an injection, 2 for a recall.
         */
        int flowKind; float flowStrength; float recallFrom; float flowHealth; String dimension; int entityId;
        Session(ServerPlayer p) { owner = p; blade = p.m_21205_(); }
        /**
         * Compares the held stack by identity, so an equal copy does not count.
         */
        boolean held(Player p) { return p.m_6084_() && !p.m_5833_() && p.m_21205_() == blade && supported(blade); }
    }
    private AkatsukiBloodBlade() { }
}
