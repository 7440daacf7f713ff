// Stand-in for Minecraft's ParticleTypes (the particles the project sends).
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** splash */
    public static final SimpleParticleType f_123769_ = new SimpleParticleType("splash");
    /** bubble */
    public static final SimpleParticleType f_123795_ = new SimpleParticleType("bubble");

    public static final SimpleParticleType SPLASH = f_123769_;
    public static final SimpleParticleType BUBBLE = f_123795_;

    /** The particles blade_tetra sends, named by their fields (the callers name them only so). */
    public static final SimpleParticleType f_123784_ = new SimpleParticleType("f_123784_");
    public static final SimpleParticleType f_123794_ = new SimpleParticleType("f_123794_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("f_123810_");
    public static final SimpleParticleType f_175829_ = new SimpleParticleType("f_175829_");
    public static final SimpleParticleType f_175830_ = new SimpleParticleType("f_175830_");
    public static final SimpleParticleType f_276452_ = new SimpleParticleType("f_276452_");

    private ParticleTypes() {}
}
