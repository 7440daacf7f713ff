/*
 * Tracks each server player's current blade action so that hits and rank gains from it can be
 * recognized, with the one-time effects applied once. action() creates or reuses a per-player
 * Attack in CURRENT, the DoSlashEvent handler stamps the tick the slash fired, and spawned() binds
 * slash effect entities that appear on that same tick to the Attack in SLASHES. confirm(),
 * ordinarySource() and rankCredit() later find the Attack from the slash entity or from a melee
 * click, re-check it with matches(), and set one-shot flags. The tick handler uses up the fracture
 * flag and drops stale records, while logout and server stop clear state.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.BladeStyle;
import dev.velsario.combat.StyleResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SakuraCombatVisuals {
    /**
     * Keyed by the player's UUID, holding at most one Attack per player, which is replaced when
     * the combo or the action time changes.
     */
    private static final Map<UUID, Attack> CURRENT = new HashMap<>();
    /**
     * Weak keys let entries disappear once a slash entity is no longer referenced elsewhere. Each
     * value is the Attack that was live when the slash spawned.
     */
    private static final Map<EntitySlashEffect, Attack> SLASHES = new WeakHashMap<>();
    private static long sequence;

    /**
     * Pre-increments, so the first value after a reset in stop() is 1.
     */
    static long nextSequence() {
        return ++sequence;
    }

    /**
     * Returns null when there is no blade state, when the combo belongs to SakuraDanceCombos, when
     * the combo path is "none", or when SoulSkillState rejects it.
     */
    private static Attack action(ServerPlayer p, ItemStack b) {
        ISlashBladeState state = b.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (state == null || SakuraDanceCombos.owns(state.getComboSeq())
                || state.getComboSeq().m_135815_().equals("none")
                || !SoulSkillState.acceptsAction(b, SoulLegacyState.Legacy.SENBONZAKURA, state.getComboSeq())) {
            return null;
        }
        Attack a = CURRENT.get(p.m_20148_());
        // A new Attack, with all its flags false again, is created unless the stored one matches
        // this player and blade and has the same combo and last action time.
        if (a == null || !a.matches(p, b) || !a.combo.equals(state.getComboSeq())
                || a.at != state.getLastActionTime()) {
            a = new Attack(p, b, state.getComboSeq(), state.getLastActionTime());
            CURRENT.put(p.m_20148_(), a);
        }
        return a;
    }

    /**
     * Records the tick this action fired a slash so spawned() can pair the slash entities created
     * on that tick with it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void slash(SlashBladeEvent.DoSlashEvent e) {
        if (!(e.getUser() instanceof ServerPlayer p) || !SakuraStanceController.supported(e.getBlade())
                || SakuraInfiniteDanceSA.active(p, e.getBlade())) {
            return;
        }
        Attack a = action(p, e.getBlade());
        if (a != null) {
            a.slashAt = p.m_9236_().m_46467_();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void spawned(EntityJoinLevelEvent e) {
        // Client levels are skipped, and only slash effects whose m_19749_ is a server player are
        // considered.
        if (e.getLevel().m_5776_()
                || !(e.getEntity() instanceof EntitySlashEffect slash)
                || !(slash.m_19749_() instanceof ServerPlayer p)) return;
        Attack a = CURRENT.get(p.m_20148_());
        // A slash is bound only if it spawned on the recorded slashAt tick and the main-hand blade
        // still shows the same combo and action time. Otherwise it is left untracked, and its hits
        // resolve to no Attack.
        if (a == null || !a.matches(p, p.m_21205_())
                || a.slashAt != p.m_9236_().m_46467_()
                || !p.m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                        .map(cap -> cap.getComboSeq().equals(a.combo)
                                && cap.getLastActionTime() == a.at)
                        .orElse(false)) return;
        // Clearing the whole map at 4096 entries unbinds every slash still in flight, so their
        // later hits find no Attack.
        if (SLASHES.size() >= 4096) {
            SLASHES.clear();
        }
        SLASHES.put(slash, a);
    }

    /**
     * Called per hit. During the infinite dance, direct player or slash hits are only remembered.
     * Otherwise the Attack comes from the slash entity, or, for a direct hit while the blade
     * state's onClick is true, from action().
     */
    public static void confirm(ServerPlayer p, ItemStack b, Entity direct, LivingEntity target, float damage) {
        if (!SakuraStanceController.supported(b)) return;
        if (SakuraInfiniteDanceSA.active(p, b)) {
            if (direct == p || direct instanceof EntitySlashEffect) {
                SakuraShardAttackService.remember(p, b, target, damage);
            }
            return;
        }
        boolean nativeMelee = direct == p && b.getCapability(ItemSlashBlade.BLADESTATE)
                .map(cap -> cap.onClick()).orElse(false);
        Attack a = direct instanceof EntitySlashEffect slash ? SLASHES.get(slash)
                : nativeMelee ? action(p, b) : null;
        if (a == null || !a.matches(p, b)) return;
        // Remembered on every matching hit, while everything below runs only on the action's first
        // confirmed hit.
        SakuraShardAttackService.remember(p, b, target, damage);
        if (a.confirmed) return;
        a.confirmed = true;
        // Non-dispersed blades get a 20% roll for fracture, applied on the next tick, and an
        // independent 15% roll for a condensed shot unless reassembling. Dispersed blades always
        // fire concerto on the first hit.
        if (!SakuraStanceController.dispersed(b)) {
            a.fracture = SakuraStanceController.canFracture(p, b)
                    && p.m_217043_().m_188501_() < 0.20F;
            if (!SakuraStanceController.reassembling(p)
                    && p.m_217043_().m_188501_() < 0.15F) {
                SakuraShardAttackService.condensedShot(p, b, target);
            }
        }
        else {
            SakuraShardAttackService.concerto(p, b, target);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase of server players is handled.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        Attack a = CURRENT.get(p.m_20148_());
        // The flag is cleared before the match check, so a fracture fires at most once and is
        // discarded if the player changed blade, slot or dimension, or the window passed.
        if (a != null && a.fracture) {
            a.fracture = false;
            if (a.matches(p, p.m_21205_())) {
                SakuraStanceController.fractureHit(p, a.blade);
            }
        }
        // Removes a record once it stops matching, for example after its 40-tick window, so
        // action() starts a new one.
        if (a != null && !a.matches(p, p.m_21205_())) CURRENT.remove(p.m_20148_());
    }

    /**
     * Blades whose style is not CUSTOM accept any direct player or slash hit. CUSTOM blades accept
     * only hits tied to a still-matching tracked Attack.
     */
    public static boolean ordinarySource(ServerPlayer p, ItemStack blade, Entity direct) {
        if (StyleResolver.resolve(blade) != BladeStyle.CUSTOM) {
            return direct == p || direct instanceof EntitySlashEffect;
        }
        Attack a = direct instanceof EntitySlashEffect slash ? SLASHES.get(slash) :
                direct == p && blade.getCapability(ItemSlashBlade.BLADESTATE)
                        .map(cap -> cap.onClick())
                        .orElse(false) ? action(p, blade) : null;
        return a != null && a.matches(p, blade);
    }

    /**
     * Returns a rank multiplier. It is 1.0 for non-player sources, for blades that are neither
     * eligible nor under recall, and for non-ordinary sources. It is 0.0 during the infinite
     * dance. It is 0.25 for the first credited hit of an action. For example, two slashes from one
     * action give 0.25 then 0.0, and 0.0 is also returned once the blade's combo or action time
     * has moved on.
     */
    public static double rankCredit(DamageSource source) {
        if (!(source.m_7639_() instanceof ServerPlayer p)) return 1.0D;
        ItemStack blade = p.m_21205_();
        if (SakuraInfiniteDanceSA.active(p, blade)) return 0.0D;
        if (!SakuraEndlessFlow.eligible(blade) && !SakuraRecallService.active(p)) return 1.0D;
        if (!ordinarySource(p, blade, source.m_7640_())) return 1.0D;
        Attack a = source.m_7640_() instanceof EntitySlashEffect slash
                ? SLASHES.get(slash) : action(p, blade);
        ISlashBladeState state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (a == null || !a.matches(p, blade) || a.rankCredited || state == null
                || !a.combo.equals(state.getComboSeq()) || a.at != state.getLastActionTime()) {
            return 0.0D;
        }
        a.rankCredited = true;
        return 0.25D;
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        CURRENT.remove(e.getEntity().m_20148_());
        // Also unbinds the departing player's slashes, since their entities may outlive the
        // session.
        SLASHES.values().removeIf(a -> a.player.m_20148_().equals(e.getEntity().m_20148_()));
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) {
        CURRENT.clear();
        SLASHES.clear();
        sequence = 0L;
    }

    /**
     * Identity fields are fixed at creation, while slashAt and the three flags change as events
     * arrive for this action.
     */
    private static final class Attack {
        final ServerPlayer player;
        final ItemStack blade;
        final int slot;
        final ResourceKey<Level> dimension;
        final ResourceLocation combo;
        final long at;
        /**
         * Long.MIN_VALUE keeps spawned() from binding any slash until a DoSlashEvent stamps a real
         * tick.
         */
        long slashAt = Long.MIN_VALUE;
        boolean confirmed;
        boolean fracture;
        boolean rankCredited;

        Attack(ServerPlayer p, ItemStack b, ResourceLocation c, long at) {
            player = p;
            blade = b;
            // Captures the inventory's f_35977_ so matches() can reject the Attack if that value
            // later differs.
            slot = p.m_150109_().f_35977_;
            dimension = p.m_9236_().m_46472_();
            combo = c;
            this.at = at;
        }

        /** Same player, blade, slot and dimension, still alive, within 40 ticks of the action. */
        boolean matches(ServerPlayer p, ItemStack b) {
            // The blade is compared by reference, so an equal but different stack fails. With at =
            // 100, ticks 100 through 140 match, while 141 or anything before 100 does not.
            return p == player && blade == b && slot == p.m_150109_().f_35977_
                    && dimension.equals(p.m_9236_().m_46472_()) && p.m_6084_()
                    && SakuraStanceController.supported(b)
                    && p.m_9236_().m_46467_() - at >= 0L
                    && p.m_9236_().m_46467_() - at <= 40L;
        }
    }

    private SakuraCombatVisuals() {
    }
}
