// Stand-in for Minecraft's Mth: the math helpers the mod calls (trigonometry, clamps, lerps, floors, angle wrapping).
package net.minecraft.util;

/**
 * Sine and cosine here call Math directly, so they are exact. Minecraft's Mth reads them from a
 * lookup table, so its values differ slightly.
 */
public final class Mth {
    private Mth() {}

    /** Sine of an angle in radians. */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }

    /** Cosine of an angle in radians. */
    public static float m_14089_(float radians) { return (float) Math.cos(radians); }

    /** value held between min and max. */
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** value held between min and max. */
    public static int m_14045_(int value, int min, int max) { return value < min ? min : Math.min(value, max); }

    /** The point delta of the way from start to end. */
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }

    /** The point delta of the way from start to end. */
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    /** The greatest int not above value. */
    public static int m_14143_(float value) { return (int) Math.floor(value); }

    /** The least int not below value. */
    public static int m_14167_(float value) { return (int) Math.ceil(value); }

    /** An angle in degrees brought into [-180, 180). */
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** The angle delta of the way from start to end in degrees, turning the short way round. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }
}
