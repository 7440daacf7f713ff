// Stand-in for Minecraft's ParticleTypes (the particles the project sends).
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** splash */
    public static final SimpleParticleType f_123769_ = new SimpleParticleType("splash");
    /** bubble */
    public static final SimpleParticleType f_123795_ = new SimpleParticleType("bubble");

    public static final SimpleParticleType SPLASH = f_123769_;
    public static final SimpleParticleType BUBBLE = f_123795_;

    private ParticleTypes() {}
}
