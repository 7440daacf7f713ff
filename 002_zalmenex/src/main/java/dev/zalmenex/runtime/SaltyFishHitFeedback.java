/*
 * Plays a splash-style sound and particles at a point partway up the hit target, with extra
 * particles when a further check on the target passes. The cooldown is a next-allowed level time
 * stored in the player's persistent data, so all calls for that player share it.
 */
package dev.zalmenex.runtime;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/// A rare, rate-limited hit sound/particle effect: a one-in-five chance per
/// hit, with a 12-tick per-player cooldown.
public final class SaltyFishHitFeedback {
    private static final String NEXT_SPLASH = "blade_tetra_next_fish_splash";

    public static void play(final ServerLevel level, final ServerPlayer player,
            final LivingEntity target) {
        final long now = level.m_46467_();
        final CompoundTag data = player.getPersistentData();
        // The cooldown is checked first, so no random roll happens while it runs. For example, a
        // splash at tick 1000 stores 1012, which blocks ticks 1000 to 1011.
        if (data.m_128454_(NEXT_SPLASH) > now
                || level.f_46441_.m_188503_(5) != 0) {
            return;
        }
        data.m_128356_(NEXT_SPLASH, now + 12L);

        final double x = target.m_20185_();
        final double y = target.m_20227_(0.55D);
        final double z = target.m_20189_();
        level.m_6263_(null, x, y, z, SoundEvents.f_11760_,
                SoundSource.PLAYERS, 0.45F, 1.1F);
        level.m_8767_(ParticleTypes.f_123769_, x, y, z, 5,
                0.22D, 0.18D, 0.22D, 0.1D);
        if (target.m_20069_()) {
            level.m_8767_(ParticleTypes.f_123795_, x, y, z, 4,
                    0.15D, 0.12D, 0.15D, 0.03D);
        }
    }

    private SaltyFishHitFeedback() {}
}
