/*
 * Defines the tick schedule of the awakening presentation and the easing maths the client uses to
 * animate it. phase maps elapsed ticks onto named stages. flight, bladeFraction and fade build on
 * progress, smooth and the cubic easings to turn a tick into a 0 to 1 fraction. The per-soul
 * helpers key on legacy ordinals 1 to 4.
 */
package dev.velsario.easteregg;

public final class AwakeningPresentationTimeline {
    /**
     * Several constants share values: WORLD_END equals OVERLAY_END (120), NAME_LOCK and IMPACT
     * equal MANIFEST_END (85), and FADE_START equals RELEASE_END (100).
     */
    public static final int WORLD_END = 120;
    public static final int OVERLAY_END = 120;
    public static final int NAME_START = 78;
    public static final int NAME_LOCK = 85;
    public static final int IMPACT = 85;
    public static final int FADE_START = 100;
    // Phase boundaries, in ticks since the presentation started.
    public static final int DEPART_END = 20;
    public static final int HOVER_END = 45;
    public static final int MANIFEST_END = 85;
    public static final int RELEASE_END = 100;

    public enum Phase { DEPART, HOVER, MANIFEST, RELEASE, RETURN, COMPLETE }

    /**
     * Checks run in ascending order, so each stage covers a half-open range. For example, t=50
     * fails the first two checks and returns MANIFEST, and t=120 returns COMPLETE.
     */
    public static Phase phase(float t) {
        if (t < DEPART_END) return Phase.DEPART;
        if (t < HOVER_END) return Phase.HOVER;
        if (t < MANIFEST_END) return Phase.MANIFEST;
        if (t < RELEASE_END) return Phase.RELEASE;
        return t < OVERLAY_END ? Phase.RETURN : Phase.COMPLETE;
    }

    /**
     * Maps t linearly from the span a to b onto 0 to 1 and clamps the result. Callers pass b
     * greater than a. For example, progress(90, 85, 100) is 5/15, about 0.333.
     */
    public static float progress(float t, float a, float b) {
        return Math.max(0f, Math.min(1f, (t - a) / (b - a)));
    }

    public static float easeIn(float p) {
        p = progress(p, 0f, 1f); return p * p * p;
    }

    /**
     * Mirrors easeIn: easeOut(0.5) is 1 - 0.125 = 0.875, so it starts fast and settles slowly.
     */
    public static float easeOut(float p) {
        return 1f - easeIn(1f - p);
    }

    /**
     * Cubic Bernstein form with a and d as the end values and b and c as control values. p is
     * clamped first.
     */
    public static float bezier(float p, float a, float b, float c, float d) {
        p = progress(p, 0f, 1f);
        float q = 1f - p;
        return q * q * q * a + 3f * q * q * p * b + 3f * q * p * p * c + p * p * p * d;
    }

    /** Flight height fraction: rises to 1 during the departure and falls back to 0 by the end. */
    public static float flight(float t, int soulIndex) {
        // Soul 4 rises with easeOut and every other soul with smooth.
        if (t < DEPART_END) {
            float vertical = progress(t, 0f, DEPART_END);
            return soulIndex == 4 ? easeOut(vertical) : smooth(vertical);
        }
        // Between DEPART_END and returnStart the progress is 0, so flight stays at 1. For example,
        // soul 4 at t=116 gives progress 3/7, about 0.429, easeIn about 0.079, and flight about
        // 0.921.
        float returnStart = soulIndex == 4 ? 113f : soulIndex == 2 ? 112f : FADE_START;
        return 1f - easeIn(progress(t, returnStart, WORLD_END));
    }

    /** Visibility of the drawn blade; only soul 3 hides it during the manifestation and reveals it on release. */
    public static float bladeFraction(float t, int soulIndex) {
        if (soulIndex != 3) return 1f;
        // For soul 3: at t=30 the value is 1, at t=55 it is 0.5, from t=65 to 85 it is 0, and by
        // t=100 it is back to 1.
        return 1f - smooth(progress(t, 45f, 65f)) + smooth(progress(t, 85f, 100f));
    }

    /**
     * The range matches the cases that nameKey and tint handle. Anything outside it falls to their
     * defaults.
     */
    public static boolean validSoul(int ordinal) { return ordinal >= 1 && ordinal <= 4; }

    public static String nameKey(int ordinal) {
        return switch (ordinal) {
            case 1 -> "vfx.blade_tetra.true_name.akatsuki";
            case 2 -> "vfx.blade_tetra.true_name.kyouka";
            case 3 -> "vfx.blade_tetra.true_name.senbonzakura";
            case 4 -> "vfx.blade_tetra.true_name.raikiri";
            default -> "";
        };
    }

    public static int tint(int ordinal) {
        return switch (ordinal) { case 1 -> 0xF96579; case 2 -> 0xB1E7FF; case 3 -> 0xFFB8E6; case 4 -> 0xD6F5FF; default -> 0xFFFFFF; };
    }

    /**
     * Hermite smoothstep on the clamped input: smooth(0.5) is 0.5, and the ends have zero slope.
     */
    public static float smooth(float p) {
        p = Math.max(0f, Math.min(1f, p));
        return p * p * (3f - 2f * p);
    }

    public static float fade(int t) {
        // Ramps in over 7 ticks from NAME_START and out over 20 ticks from FADE_START. For
        // example, t=78 gives 0, t=85 gives 1, t=110 gives 0.5 and t=120 gives 0.
        return smooth((t - NAME_START) / 7f) * (1f - smooth((t - FADE_START) / 20f));
    }

    private AwakeningPresentationTimeline() {}
}
