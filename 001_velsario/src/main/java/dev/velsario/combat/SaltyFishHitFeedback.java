/*
 * Plays a fish sound and splash particles at a struck target. It is throttled per player by a
 * game-time cooldown kept in the player's persistent NBT and by a one-in-five random roll. Bubbles
 * are added only for targets in water.
 */
package dev.velsario.combat;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

public final class SaltyFishHitFeedback {
    /**
     * Holds the earliest game tick at which the next splash may play; an absent key reads as 0, so
     * the first hit passes.
     */
    private static final String NEXT_SPLASH = "blade_tetra_next_fish_splash";

    private SaltyFishHitFeedback() { }

    public static void play(ServerLevel level, ServerPlayer player, LivingEntity target) {
        long now = level.getGameTime();
        CompoundTag persisted = player.getPersistentData();
        // Example: a splash at tick 100 stores 112, so hits at ticks 100 to 111 return here and
        // tick 112 proceeds.
        if (persisted.getLong(NEXT_SPLASH) > now) return;
        // The roll comes before the cooldown write, so a failed roll starts no cooldown.
        if (level.random.nextInt(5) != 0) return;
        persisted.putLong(NEXT_SPLASH, now + 12L);

        double x = target.getX();
        // Height at 55% of the target's bounding box above its feet.
        double y = target.getY(0.55D);
        double z = target.getZ();
        // A null player sends the sound to every nearby listener, the attacker included.
        level.playSound(null, x, y, z, SoundEvents.FISH_SWIM,
                SoundSource.PLAYERS, 0.45F, 1.1F);
        level.sendParticles(ParticleTypes.SPLASH, x, y, z, 5, 0.22D, 0.18D, 0.22D, 0.1D);
        if (target.isInWater()) {
            level.sendParticles(ParticleTypes.BUBBLE, x, y, z, 4, 0.15D, 0.12D, 0.15D, 0.03D);
        }
    }
}
