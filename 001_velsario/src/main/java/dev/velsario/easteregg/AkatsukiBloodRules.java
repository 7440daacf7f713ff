/*
 * Holds the stage count, animation durations and per-stage curves that AkatsukiBloodBlade reads.
 */
package dev.velsario.easteregg;

public final class AkatsukiBloodRules {
    public static final int STAGES = 3;
    public static final int INJECTION_FLOW_TICKS = 16;
    public static final int RECALL_TICKS = 24;
    public static final int SHEATH_FADE_TICKS = 4;
    public static final float EXTRA_REACH = 2.25F;

    public static float fraction(int stage) {
        return Math.max(0, Math.min(STAGES, stage)) / (float) STAGES;
    }

    /**
     * Cumulative share of max health held back at a stage; stages outside 0..3 are clamped.
     */
    public static float reserved(int stage) {
        return switch (Math.max(0, Math.min(STAGES, stage))) {
            case 1 -> 0.10F;
            case 2 -> 0.25F;
            case 3 -> 0.45F;
            default -> 0F;
        };
    }

    public static float damageBonus(int stage) {
        return switch (Math.max(0, Math.min(STAGES, stage))) {
            case 1 -> 0.10F;
            case 2 -> 0.20F;
            case 3 -> 0.35F;
            default -> 0F;
        };
    }

    /**
     * Clamped smoothstep: 0 at 0, 0.5 at 0.5, 1 at 1.
     */
    public static float smooth(float t) {
        t = Math.max(0F, Math.min(1F, t));
        return t * t * (3F - 2F * t);
    }

    /**
     * Shrinks over 20 ticks, so it reaches 0 before RECALL_TICKS (24) ends.
     */
    public static float recall(float age) { return 1F - smooth(age / 20F); }
    public static float sheathAfterRecall(float age) { return smooth((age - RECALL_TICKS) / SHEATH_FADE_TICKS); }
    private AkatsukiBloodRules() { }
}
