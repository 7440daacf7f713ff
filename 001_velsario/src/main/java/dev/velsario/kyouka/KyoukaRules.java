/*
 * Pure arithmetic for the mirror: an attack budget and a clamped or looping playback position
 * between two frame values.
 */
package dev.velsario.kyouka;

public final class KyoukaRules {
    public static float budget(double attack) {
        // Three quarters of a positive finite attack, e.g. 8.0 gives 6.0.
        return Double.isFinite(attack) && attack>0.0 ? (float) (attack*0.75) : 0.0F;
    }

    public static double motionTime(double elapsedMs, double start, double end,
                                    double maximum, double speed, boolean loop) {
        double span=Math.min(Math.abs(end-start), maximum);
        if(!Double.isFinite(elapsedMs) || !Double.isFinite(speed)
                || speed<=0.0 || span<=0.0)
            return start;
        // E.g. start 10, end 0, span 10, 30 ms at speed 0.5 gives 15, which loops to 5 for a
        // result of 5 or clamps to 10 for a result of 0.
        double time=Math.max(0.0, elapsedMs)*speed;
        time=loop ? time%span : Math.min(span, time);
        return start+Math.signum(end-start)*time;
    }

    private KyoukaRules() {}
}
