/*
 * Boosts the horizontal knockback of hits made with a ModularSlashBladeItem that carries the
 * reinforced Habaki module, unless a slash art, an active SakuraInfiniteDanceSA, a Dangaku slash
 * combo or a combo rejected by SwordAuraMotionFilter applies. onSlashSpawn tags each qualifying
 * direct slash projectile with a persistent flag when it spawns. melee wraps an attack in a
 * thread-local Hit that records the target, whether the hit is reinforced and whether a projectile
 * carried it. applyImpulse rewrites the velocity only for that recorded target while the attack
 * runs, and the outer Hit is restored after a nested attack.
 */
package dev.velsario.combat;

import dev.velsario.aura.SwordAuraMotionFilter;
import dev.velsario.easteregg.SakuraInfiniteDanceSA;
import dev.velsario.item.ModularSlashBladeItem;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Strengthens the horizontal knockback of hits made with a reinforced Habaki
 * blade, both in melee and through marked slash projectiles.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class HabakiKnockback {
    private static final String REINFORCED_SLASH = "blade_tetra_reinforced_slash";
    private static final String NATIVE_KNOCKBACK_FACTOR = "knockback_factor";
    /**
     * Holds the Hit for the attack now running on this thread; only melee sets it, so applyImpulse
     * sees null outside an attack.
     */
    private static final ThreadLocal<Hit> ACTIVE = new ThreadLocal<>();

    private record Hit(Entity target, boolean reinforced, boolean slash) {}

    private HabakiKnockback() {}

    /**
     * Marks newly spawned, direct slash effects without native knockback whose
     * shooter currently qualifies for reinforced knockback.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSlashSpawn(EntityJoinLevelEvent event) {
        // Entities loaded from disk are skipped, so only fresh spawns are judged against the
        // shooter's current blade.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof EntitySlashEffect slash)
                || slash.getIndirect() || slash.getKnockBack() != KnockBacks.cancel
                || !(slash.getShooter() instanceof LivingEntity user)) return;
        // Retain the provenance for the complete lifetime of this projectile.
        if (isReinforcedSlash(user)) {
            slash.getPersistentData().m_128379_(REINFORCED_SLASH, true);
        }
    }

    /**
     * melee treats a projectile hit as reinforced only when this holds: native knockback is cancel
     * and the slash was tagged at spawn.
     */
    public static boolean replacesNativeCallback(EntitySlashEffect slash) {
        return slash.getKnockBack() == KnockBacks.cancel
                && slash.getPersistentData().m_128471_(REINFORCED_SLASH);
    }

    public static void melee(LivingEntity user, Entity target, Runnable attack) {
        var effect = NativeSlashProvenance.projectile();
        // A target carrying the native knockback factor key is never reinforced. With no
        // projectile the user's blade decides; with one, only a tagged slash effect qualifies.
        boolean reinforced = !target.getPersistentData().m_128441_(NATIVE_KNOCKBACK_FACTOR)
                && (effect == null ? isReinforcedSlash(user)
                : effect instanceof EntitySlashEffect slash && replacesNativeCallback(slash));
        Hit previous = ACTIVE.get();
        // With nothing to boost and no outer Hit to shadow, the thread-local is left untouched. If
        // an outer Hit exists, a non-reinforced Hit is still pushed so the inner attack is not
        // boosted by it.
        if (!reinforced && previous == null) {
            attack.run();
            return;
        }
        ACTIVE.set(new Hit(target, reinforced, effect != null));
        try {
            attack.run();
        } finally {
            // Runs even if the attack throws: it restores the outer Hit for nested attacks or
            // clears the slot so no stale Hit leaks.
            if (previous == null) ACTIVE.remove();
            else ACTIVE.set(previous);
        }
    }

    public static void applyImpulse(LivingEntity target, double x, double y, double z) {
        Hit hit = ACTIVE.get();
        // Any other entity, or an unreinforced hit, gets x, y and z exactly as given.
        if (hit != null && hit.target() == target && hit.reinforced()) {
            Vec3 before = target.m_20184_();
            x = horizontal(before.f_82479_, x);
            z = horizontal(before.f_82481_, z);
            // Slash projectile hits keep the target's current vertical velocity.
            if (hit.slash()) y = before.f_82480_;
        }
        target.m_20334_(x, y, z);
    }

    /**
     * Keeps half of the incoming velocity and scales the remaining change by 1.5.
     */
    private static double horizontal(double incoming, double result) {
        // Example: incoming 0.4 and result 1.0 give retained 0.2, then 0.2 + 0.8 × 1.5 = 1.4.
        double retained = incoming * 0.5D;
        return retained + (result - retained) * 1.5D;
    }

    /**
     * Returns true only when every check passes: the held stack is a ModularSlashBladeItem that
     * hasModule accepts for the habaki and reinforced_habaki ids, a ServerPlayer is not in
     * SakuraInfiniteDanceSA, the blade has a state and no slash art is running, and the combo is
     * neither a Dangaku slash nor refused by SwordAuraMotionFilter for the blade's style.
     */
    private static boolean isReinforcedSlash(LivingEntity user) {
        if (user.m_9236_().m_5776_()) return false;
        ItemStack blade = user.m_21205_();
        if (!(blade.m_41720_() instanceof ModularSlashBladeItem)
                || !ComponentEffectResolver.hasModule(blade, "slashblade/habaki", "slashblade/reinforced_habaki"))
            return false;
        if (user instanceof ServerPlayer player && SakuraInfiniteDanceSA.active(player, blade)) return false;
        ISlashBladeState state = blade.getCapability(ModularSlashBladeItem.BLADESTATE).orElse(null);
        if (state == null || CombatBalanceRuntime.isSlashArt(user, state)) return false;
        ResourceLocation combo = state.getComboSeq();
        if (DangakuStyleCombat.isSlash(combo)
                || !SwordAuraMotionFilter.permits(combo, StyleResolver.resolve(blade))) return false;
        return true;
    }
}
