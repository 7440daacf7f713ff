/*
 * Tracks how opaque the HUD entry of each of four souls should be, with souls given as bits 0 to 3
 * of a mask. update records hold deadlines and pulse times from the triggered and sustained masks.
 * preview opens a shared window that keeps every soul visible. alpha returns 1 while a soul is
 * sustained, otherwise a linear fade after the later of its hold end and the preview end.
 */
package dev.velsario.client;

import java.util.Arrays;

/**
 * Per-soul HUD alpha model. A newly triggered or newly sustained soul is held
 * for a while, then fades out; a soul that stops being sustained is held once
 * more before fading.
 */
public final class SoulHudTimeline {
    public static final int HOLD_TICKS = 60;
    public static final int PREVIEW_TICKS = 40;
    public static final int FADE_TICKS = 8;

    /**
     * Indexed by soul number minus one; times use the same units as now.
     */
    private final double[] until = new double[4];
    private final double[] pulses = new double[4];
    private int active;
    private double previewUntil;

    public SoulHudTimeline() {
        reset();
    }

    public void reset() {
        // Negative infinity makes alpha 0 and pulse ages infinite until something is recorded.
        Arrays.fill(until, Double.NEGATIVE_INFINITY);
        Arrays.fill(pulses, Double.NEGATIVE_INFINITY);
        active = 0;
        previewUntil = Double.NEGATIVE_INFINITY;
    }

    public void update(double now, int triggered, int sustained) {
        for (int i = 0; i < 4; i++) {
            int bit = 1 << i;
            // A trigger, or a bit that has just become sustained, restarts both the hold and the
            // pulse.
            if ((triggered & bit) != 0 || (sustained & ~active & bit) != 0) {
                until[i] = now + HOLD_TICKS;
                pulses[i] = now;
            }
            // A bit that was sustained and no longer is gets a fresh hold, so it lingers instead
            // of vanishing.
            if ((active & ~sustained & bit) != 0) until[i] = now + HOLD_TICKS;
        }
        // The next call compares against this mask, so each call must pass the full sustained set.
        active = sustained;
    }

    public void preview(double now, int selected) {
        previewUntil = now + PREVIEW_TICKS;
        if (selected >= 1 && selected <= 4) pulses[selected - 1] = now;
    }

    public float alpha(int soul, double now) {
        if (soul < 1 || soul > 4) return 0;
        if ((active & (1 << (soul - 1))) != 0) return 1;
        return fade(Math.max(until[soul - 1], previewUntil), now);
    }

    public float previewAlpha(double now) {
        return fade(previewUntil, now);
    }

    /**
     * Expects soul 1 to 4, since it indexes soul - 1 directly.
     */
    public double pulseAge(int soul, double now) { return now - pulses[soul - 1]; }

    /**
     * Stays at 1 up to until, then falls to 0 over FADE_TICKS: with until 100 and now 104,
     * (100+8-104)/8 = 0.5.
     */
    private static float fade(double until, double now) {
        return (float) Math.max(0, Math.min(1,
                (until + FADE_TICKS - now) / FADE_TICKS));
    }
}
