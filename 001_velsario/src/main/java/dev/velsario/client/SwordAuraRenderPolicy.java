/*
 * Pure helpers that decide whether an aura decoration may be added and how opaque it is at a given
 * age.
 */
package dev.velsario.client;

public final class SwordAuraRenderPolicy {
    public static boolean allowDecoration(double distanceSquared, int quality,
                                          double distance, int maxParticles, int used) {
        // Zero or negative quality or budget, and a non-finite or negative distance, all refuse
        // the decoration.
        if (quality <= 0 || maxParticles <= 0 || !Double.isFinite(distanceSquared)
                || distanceSquared < 0.0 || !Double.isFinite(distance) || distance <= 0.0) return false;
        // Quality 1 halves range and budget: distance 32 and max 20 become 16 and 10, so squared
        // distance 300 is refused because it exceeds 256.
        if (quality == 1) {
            distance *= 0.5;
            maxParticles = Math.max(1, maxParticles / 2);
        }
        return used < maxParticles && distanceSquared <= distance * distance;
    }

    public static int alpha(float lifetime, int age) {
        if (!Float.isFinite(lifetime) || lifetime <= 0.0f || age < 0) return 0;
        // Progress falls from 1 at age 0 to 0 at the lifetime; alpha is 255 * (0.75 - (progress -
        // 1)^4), which gives 191 at age 0 and is clamped to 0 at the end.
        double progress = Math.min(lifetime, Math.max(0.0, lifetime - age)) / lifetime;
        double fade = progress - 1.0;
        return (int) (255.0 * Math.max(0.0, 0.75 - fade * fade * fade * fade));
    }

    private SwordAuraRenderPolicy() {
    }
}
