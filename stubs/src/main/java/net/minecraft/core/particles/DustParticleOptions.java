// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle of a given scale.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    /**
     * Keeps the scale exactly as given; Minecraft's dust options clamp it to the range 0.01 to 4.
     */
    public DustParticleOptions {
        color = new Vector3f(color);
    }

    @Override public String name() { return "dust"; }
}
