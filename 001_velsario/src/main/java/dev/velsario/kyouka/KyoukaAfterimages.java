/*
 * Keeps at most one afterimage per player and runs its whole life. A skill first captures a
 * Departure, then completed spawns the echo at the old spot once the player has moved, replacing
 * any earlier echo. The shared ACTIVE map is what valid, the target-change listener and the server
 * tick consult to tell the current echo from stale ones. Up to four hostile mobs are redirected to
 * the echo, either when it spawns or later when they pick the owner as a target. Release sends
 * those mobs back to the owner or clears their target, and shattering damages up to four nearby
 * hostile mobs with the echo's stored damage.
 */
package dev.velsario.kyouka;

import dev.velsario.combat.InheritedCombatDamage;
import dev.velsario.easteregg.KyoukaAwakening;
import dev.velsario.easteregg.SoulActivityService;
import dev.velsario.easteregg.SoulLegacyDamageGuard;
import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.easteregg.SoulSkillState;
import dev.velsario.registry.ModEntities;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Owns the one-per-player echo lifecycle and the up to four diverted targets. */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class KyoukaAfterimages {
    /**
     * Maps owner UUID to that owner's current echo; stale echoes are detected by comparing the
     * stored value with the entity itself. New owners are refused once it holds 64 entries.
     */
    static final Map<UUID, KyoukaAfterimageEntity> ACTIVE = new HashMap<>();

    /** Player state captured before a skill runs. */
    public record Departure(
            ServerPlayer player,
            ItemStack blade,
            Vec3 origin,
            float yaw,
            float pitch,
            ServerLevel level) {}

    /** Captures the player's current state, or returns null if the player is not eligible. */
    public static Departure capture(Entity entity) {
        // Records the held stack instance itself; completed and valid later compare it by
        // reference, so a different stack instance ends the echo.
        if (entity instanceof ServerPlayer p && eligible(p)) {
            return new Departure(
                    p,
                    p.m_21205_(),
                    p.m_20182_(),
                    p.m_146908_(),
                    p.m_146909_(),
                    p.m_284548_());
        }
        return null;
    }

    /**
     * Every check must pass: three on the player entity, the held stack accepted by
     * KyoukaMirrorSessions, the KYOUKA legacy enabled on it, and a false m_21023_ check for
     * WaterMirrorEffect.ARMOR.
     */
    private static boolean eligible(ServerPlayer p) {
        return !p.m_213877_()
                && p.m_6084_()
                && !p.m_5833_()
                && KyoukaMirrorSessions.eligible(p.m_21205_())
                && SoulSkillState.enabled(
                        p.m_21205_(),
                        SoulLegacyState.Legacy.KYOUKA)
                && !p.m_21023_(WaterMirrorEffect.ARMOR.get());
    }

    /** Spawns an echo at the departure origin once the player has moved away from it. */
    public static void completed(Departure departure) {
        if (departure == null) return;
        ServerPlayer p = departure.player();
        // No echo unless the player is still eligible, in the same level, holding the same stack
        // instance and at least 0.5 blocks from the origin: a squared distance of 0.16 (0.4
        // blocks) returns here, while 0.36 (0.6 blocks) continues.
        if (!eligible(p)
                || p.m_284548_() != departure.level()
                || p.m_21205_() != departure.blade()
                || p.m_20182_().m_82557_(departure.origin()) < 0.25)
            return;
        UUID owner = p.m_20148_();
        // The 64-entry cap blocks only new owners; a player who already has an entry can still
        // replace it.
        if (!ACTIVE.containsKey(owner) && ACTIVE.size() >= 64)
            return;
        KyoukaAfterimageEntity echo =
                ModEntities.KYOUKA_AFTERIMAGE.get().m_20615_(p.m_284548_());
        if (echo == null) return;
        echo.configure(
                p,
                departure.blade(),
                departure.origin(),
                departure.yaw(),
                departure.pitch());
        // If spawning fails, ACTIVE is untouched and any previous echo stays.
        if (!p.m_284548_().m_7967_(echo)) return;
        // The new echo is stored before the old one dissolves, so the old one's release, which
        // removes only its own mapping, leaves the new entry in place.
        KyoukaAfterimageEntity previous = ACTIVE.put(owner, echo);
        if (previous != null) previous.dissolve();
        // Mobs already targeting the player are pulled over, nearest first by squared distance, up
        // to the free places of the four-mob limit; canDivert trims the box inflated by 6 to a
        // 6-block radius.
        p.m_284548_()
                .m_6443_(
                        Mob.class,
                        echo.m_20191_().m_82400_(6),
                        mob ->
                                mob.m_5448_() == p
                                        && canDivert(echo, mob))
                .stream()
                .sorted(Comparator.comparingDouble(echo::m_20280_))
                .limit(
                        Math.max(
                                0,
                                4
                                        - echo.diverted.size()))
                .forEach(
                        mob -> {
                            mob.m_6710_(echo);
                            // Added only if the mob's target is the echo afterwards, so a change
                            // blocked or altered elsewhere is not counted.
                            if (mob.m_5448_() == echo)
                                echo.diverted.add(mob);
                        });
        p.m_284548_()
                .m_8767_(
                        ParticleTypes.f_123810_,
                        echo.m_20185_(),
                        echo.m_20186_() + 1,
                        echo.m_20189_(),
                        8,
                        0.2,
                        0.6,
                        0.2,
                        0.015);
        SoulActivityService.triggered(
                p,
                departure.blade(),
                SoulLegacyState.Legacy.KYOUKA);
    }

    /**
     * An echo is valid only while it is still its owner's ACTIVE entry, the owner is eligible and
     * in the same level, and the owner holds the same stack instance at the same selection
     * recorded by configure. The entity's tick, its damage check and the server tick all rely on
     * this.
     */
    static boolean valid(KyoukaAfterimageEntity echo) {
        ServerPlayer p = echo.owner;
        return p != null
                && ACTIVE.get(p.m_20148_()) == echo
                && eligible(p)
                && p.m_9236_() == echo.m_9236_()
                && p.m_21205_() == echo.blade
                && p.m_150109_().f_35977_ == echo.slot;
    }

    /**
     * Rejects echoes, tamable animals, animals, water animals and anything allied with the owner
     * in either direction; among the rest, Enemy mobs qualify whatever they target, and others
     * only while targeting the owner or the echo.
     */
    static boolean hostile(KyoukaAfterimageEntity echo, Mob mob) {
        return mob != echo
                && !(mob instanceof KyoukaAfterimageEntity)
                && mob.m_6084_()
                && mob.m_6097_()
                && !(mob instanceof TamableAnimal)
                && !(mob instanceof Animal)
                && !(mob instanceof WaterAnimal)
                && !mob.m_7307_(echo.owner)
                && !echo.owner.m_7307_(mob)
                && (mob instanceof Enemy
                        || mob.m_5448_() == echo.owner
                        || mob.m_5448_() == echo);
    }

    /**
     * Lowest priority, so it sees the target that other listeners settled on; a mob choosing an
     * owner with a live, valid echo is redirected if canDivert holds and the mob is already
     * counted or fewer than four are.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void target(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || !(event.getNewTarget() instanceof ServerPlayer owner))
            return;
        KyoukaAfterimageEntity echo = ACTIVE.get(owner.m_20148_());
        // The && binds tighter than ||, so the four-mob cap applies only to mobs not yet in
        // diverted: with four diverted, a fifth mob keeps the player as its target while the four
        // keep being redirected.
        if (echo == null
                || echo.m_213877_()
                || !valid(echo)
                || !canDivert(echo, mob)
                || !echo.diverted.contains(mob)
                        && echo.diverted.size()
                                >= 4)
            return;
        event.setNewTarget(echo);
        if (!echo.diverted.contains(mob)) echo.diverted.add(mob);
    }

    private static boolean canDivert(
            KyoukaAfterimageEntity echo, Mob mob) {
        // Squared distance 36 means 6 blocks; the m_142582_ check runs last, after the cheaper
        // tests.
        return mob.m_9236_() == echo.m_9236_()
                && hostile(echo, mob)
                && echo.m_20280_(mob) <= 36
                && echo.m_142582_(mob);
    }

    static void fade(KyoukaAfterimageEntity echo) {
        // The echo's yaw travels as its float bit pattern in an int argument.
        WaterMirrorCombat.visualAt(
                echo.owner,
                echo.m_20182_(),
                7,
                -1,
                10,
                Float.floatToIntBits(echo.m_146908_()));
    }

    static void release(KyoukaAfterimageEntity echo) {
        ServerPlayer p = echo.owner;
        // A null owner means configure never ran, so there is nothing to release.
        if (p == null) return;
        // The two-argument remove keeps a newer echo's mapping intact when an older echo is
        // released.
        ACTIVE.remove(p.m_20148_(), echo);
        for (Mob mob : echo.diverted) {
            // Only mobs still targeting this echo are touched; they return to the owner if the
            // owner passes these checks and is not allied with them, otherwise their target
            // becomes null.
            if (!mob.m_213877_() && mob.m_5448_() == echo)
                mob.m_6710_(
                        p.m_6084_()
                                        && !p.m_213877_()
                                        && !p.m_5833_()
                                        && p.m_9236_() == mob.m_9236_()
                                        && !mob.m_7307_(p)
                                ? p
                                : null);
        }
        // Clearing the list means a repeated release call touches no mobs.
        echo.diverted.clear();
    }

    static void shatter(KyoukaAfterimageEntity echo) {
        // Called only after the damage override has checked validity, which keeps owner non-null
        // and in the echo's level.
        ServerPlayer p = echo.owner;
        ServerLevel level = p.m_284548_();
        level.m_8767_(
                ParticleTypes.f_123810_,
                echo.m_20185_(),
                echo.m_20186_() + 1,
                echo.m_20189_(),
                24,
                0.55,
                0.8,
                0.55,
                0.12);
        level.m_8767_(
                ParticleTypes.f_175829_,
                echo.m_20185_(),
                echo.m_20186_() + 1,
                echo.m_20189_(),
                16,
                0.45,
                0.7,
                0.45,
                0.05);
        level.m_8767_(
                new BlockParticleOption(
                        ParticleTypes.f_123794_,
                        Blocks.f_50203_.m_49966_()),
                echo.m_20185_(),
                echo.m_20186_() + 1,
                echo.m_20189_(),
                18,
                0.35,
                0.65,
                0.35,
                0.09);
        level.m_5594_(
                null,
                echo.m_20183_(),
                SoundEvents.f_11983_,
                SoundSource.PLAYERS,
                0.8f,
                1.25f);
        // Hits at most four hostile mobs within 2.5 blocks (squared 6.25) that pass m_142582_,
        // nearest first.
        level.m_6443_(
                        Mob.class,
                        echo.m_20191_().m_82400_(2.5),
                        mob ->
                                hostile(echo, mob)
                                        && mob.m_20280_(echo) <= 6.25
                                        && echo.m_142582_(mob))
                .stream()
                .sorted(Comparator.comparingDouble(echo::m_20280_))
                .limit(4)
                .forEach(
                        mob -> {
                            // A true m_7313_ result or a cancelled AttackEntityEvent skips only
                            // that mob.
                            if (mob.m_7313_(p)
                                    || MinecraftForge.EVENT_BUS.post(
                                            new AttackEntityEvent(
                                                    p, mob))) return;
                            // The mob's f_19802_ is zeroed for the damage call and restored in
                            // finally, even if the call throws, so the mob keeps its own value
                            // afterwards.
                            int immunity = mob.f_19802_;
                            try {
                                mob.f_19802_ = 0;
                                SoulLegacyDamageGuard.apply(
                                        () ->
                                                InheritedCombatDamage
                                                        .apply(
                                                                () ->
                                                                mob
                                                                                .m_6469_(
                                                                                KyoukaAwakening
                                                                                        .mirrorDamage(
                                                                                        level,
                                                                                        p),
                                                                        echo
                                                                                .damage)));
                            } finally {
                                mob.f_19802_ = immunity;
                            }
                        });
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        // Iterates a copy because release removes entries from ACTIVE during the loop.
        for (KyoukaAfterimageEntity echo : List.copyOf(ACTIVE.values())) {
            // Live valid echoes are kept; one already removed is released here, and a live invalid
            // one is removed, after which its removal override releases it.
            if (!echo.m_213877_() && valid(echo)) continue;
            if (echo.m_213877_()) release(echo);
            else echo.m_146870_();
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops all entries at shutdown so echoes from a stopped server do not carry over into the
        // next one.
        ACTIVE.clear();
    }

    private KyoukaAfterimages() {}
}
