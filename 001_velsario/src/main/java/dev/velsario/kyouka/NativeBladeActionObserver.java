/*
 * Connects SlashBlade's native combo commits and attacks to Kyouka mirror sessions. committed
 * forwards a commit when the held item is eligible. observe wraps a native attack so that, while
 * it runs server-side against a living target, a thread-local Window is open. During that time the
 * attack handler claims the first qualifying LivingAttackEvent. After the attack returns, a hit is
 * reported only if that event survived and the target's health dropped.
 */
package dev.velsario.kyouka;

import dev.velsario.combat.InheritedCombatDamage;
import dev.velsario.easteregg.SoulLegacyDamageGuard;

import java.util.function.Consumer;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class NativeBladeActionObserver {
    /**
     * Holds the window of the attack running on this thread; a nested observed attack saves the
     * outer window and restores it afterwards.
     */
    private static final ThreadLocal<Window> WINDOW = new ThreadLocal<>();

    public static void committed(LivingEntity user, ISlashBladeState blade) {
        if (user instanceof ServerPlayer player && KyoukaMirrorSessions.eligible(player.m_21205_()))
            KyoukaMirrorSessions.committed(player, blade);
    }

    public static Consumer<Entity> observe(Consumer<Entity> nativeAttack) {
        // With no sessions, the native consumer is returned unwrapped, so observation costs
        // nothing.
        if (KyoukaMirrorSessions.STATES.isEmpty()) return nativeAttack;
        return target -> {
            // Non-living targets and client-side levels bypass observation entirely.
            if (!(target instanceof LivingEntity living) || target.m_9236_().m_5776_()) {
                nativeAttack.accept(target);
                return;
            }
            Window previous = WINDOW.get();
            Window current = new Window(living);
            WINDOW.set(current);
            boolean completed = false;
            try {
                nativeAttack.accept(target);
                completed = true;
            } finally {
                // Restoring in finally keeps a thrown attack from leaving a stale window on the
                // thread.
                if (previous == null) WINDOW.remove();
                else WINDOW.set(previous);
                // A hit needs a normal return, a claimed and uncanceled event, and lower health
                // than the snapshot; e.g. 20 before and 14 after reports a hit, while 20 after
                // does not.
                if (completed && current.owner != null
                    && current.event != null
                    && !current.event.isCanceled()
                    && living.m_21223_() < current.health) {
                    KyoukaMirrorSessions.hit(current.owner, living, current.source);
                }
            }
        };
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        Window window = WINDOW.get();
        DamageSource source = event.getSource();
        // Only the first qualifying event claims a window (owner must still be null); inherited
        // and secondary damage never claims one.
        if (window == null
            || window.target != event.getEntity()
            || window.owner != null
            || InheritedCombatDamage.isInherited(source)
            || SoulLegacyDamageGuard.isSecondary(source)
            || !(source.m_7639_() instanceof ServerPlayer player)
            || !KyoukaMirrorSessions.eligible(player.m_21205_())
            || !KyoukaMirrorSessions.legal(player, window.target)) return;
        Entity direct = source.m_7640_();
        // The direct source must be the player or a slash effect whose shooter is that same
        // player.
        if (direct != player && (!(direct instanceof EntitySlashEffect slash) || slash.getShooter() != player))
            return;
        // NaN, infinite, zero or negative amounts are ignored.
        if (!Float.isFinite(event.getAmount()) || event.getAmount() <= 0F) return;
        window.owner = player;
        window.source = source;
        window.event = event;
    }

    private static final class Window {
        final LivingEntity target;
        /**
         * Health captured when the window opens, before the native attack runs.
         */
        final float health;
        ServerPlayer owner;
        DamageSource source;
        LivingAttackEvent event;

        Window(LivingEntity target) {
            this.target = target;
            this.health = target.m_21223_();
        }
    }

    private NativeBladeActionObserver() {}
}
