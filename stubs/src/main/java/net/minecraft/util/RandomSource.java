// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * This is a class over java.util.Random here, while Minecraft's RandomSource is an interface with
 * several implementations.
 */
public class RandomSource {
    private final Random random;

    public RandomSource(long seed) { random = new Random(seed); }

    private RandomSource(Random random) { this.random = random; }

    /** create: a generator of its own, seeded apart from every other (as the game's unique seeds are). */
    public static RandomSource m_216327_() { return new RandomSource(new Random()); }
    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); }

    /** nextInt(bound) */
    public int m_188503_(int bound) { return random.nextInt(bound); }
    public int nextInt(int bound) { return m_188503_(bound); }
    public int m_188502_() { return random.nextInt(); }
    public float m_188501_() { return random.nextFloat(); }
    public double m_188500_() { return random.nextDouble(); }
    public boolean m_188499_() { return random.nextBoolean(); }
    public void m_188584_(long seed) { random.setSeed(seed); }
}
