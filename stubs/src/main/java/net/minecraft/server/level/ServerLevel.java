// Stand-in for Minecraft's ServerLevel: keeps what was played and sent, for the launcher to show.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** Every sound and particle burst, as "sound name" or "particle name xcount". */
    public final List<String> effects = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public RegistryAccess m_9598_() { return server.m_206579_(); }

    /** playSound */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        // Nothing reaches players here: the sound is only recorded, whatever the position, source,
        // volume or pitch, where Minecraft sends it to nearby players.
        effects.add("sound " + sound.location());
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        m_6263_(except, x, y, z, sound, source, volume, pitch);
    }

    /** sendParticles */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        effects.add("particle " + particle.name() + " x" + count);
        // Minecraft returns how many players were sent the particles; here it is always the count.
        return count;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
    }

    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) super.m_6907_(); }
    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    /** getEntities(test, box, filter, output, limit): adds matches to output until it holds limit */
    public <T extends Entity> void m_260826_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter,
                                            List<? super T> output, int limit) {
        for (Entity e : m_45933_(null, box)) {
            if (output.size() >= limit) return;
            T cast = test.tryCast(e);
            if (cast != null && filter.test(cast)) output.add(cast);
        }
    }
    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return new BlockPos(0, 64, 0); }
    /** playSound at a block */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
}
