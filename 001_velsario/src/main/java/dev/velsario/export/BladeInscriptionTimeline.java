/*
 * Fixed 8-second timeline for the inscription animation, made of stateless eased progress values
 * and a small stateful record of sound cues. sample() clamps a time and derives every value for
 * one frame. consumeCue reports, once per run, each cue time that has been crossed.
 */
package dev.velsario.export;

final class BladeInscriptionTimeline {
    static final long DURATION = 8_000L;
    static final long IMPACT = 4_500L;
    private static final long[] CUES = {1_200L, 3_000L, IMPACT, 5_100L};
    private int played;

    record Frame(long millis, int phase, float settle, float charge, float writing,
                 float release, float name, float impact) {}

    static Frame sample(long millis) {
        long t = Math.max(0L, Math.min(DURATION, millis));
        // Phases switch at 1200, 3000, 4500 and 6000 ms. Impact jumps to 1 at 4500 and falls
        // linearly to 0 by 4950; at 4725 it is 0.5.
        return new Frame(t, t < 1_200L ? 0 : t < 3_000L ? 1 : t < IMPACT ? 2 : t < 6_000L ? 3 : 4,
                smooth(t, 0L, 1_200L), smooth(t, 1_200L, 3_000L),
                linear(t, 3_000L, IMPACT), smooth(t, IMPACT, 6_000L),
                smooth(t, 4_900L, 6_000L), t < IMPACT ? 0F : 1F - linear(t, IMPACT, 4_950L));
    }

    int consumeCue(long millis) {
        int latest = -1;
        // All cues passed since the last call are marked played, but only the highest index is
        // returned. A first call at 3100 ms marks cues 0 and 1 and returns 1.
        for (int i = 0; i < CUES.length; i++) if (millis >= CUES[i] && (played & (1 << i)) == 0) {
            played |= 1 << i;
            latest = i;
        }
        return latest;
    }

    void reset() { played = 0; }

    static float smooth(long t, long start, long end) {
        float p = linear(t, start, end);
        // Smoothstep easing: p = 0.25 gives 0.15625, and p = 0.5 gives 0.5.
        return p * p * (3F - 2F * p);
    }

    private static float linear(long t, long start, long end) {
        return Math.max(0F, Math.min(1F, (t - start) / (float) (end - start)));
    }
}
