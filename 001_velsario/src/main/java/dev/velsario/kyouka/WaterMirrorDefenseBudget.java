/*
 * Tracks how much damage the mirror may absorb. Absorption is capped at 30% of a hit scaled by air
 * fraction, at most 6 per 200-tick window, with a 60-tick cooldown after each commit.
 */
package dev.velsario.kyouka;

import java.util.ArrayDeque;

/** Pure resource math for Mirror defense. */
final class WaterMirrorDefenseBudget {
    private static final float MAX_RATIO = 0.30F;
    private static final float MAX_WINDOW = 6F;
    private static final long WINDOW = 200L;
    private static final long COOLDOWN = 60L;

    private record Reduction(long tick, float amount) {}

    private final ArrayDeque<Reduction> reductions = new ArrayDeque<>();
    private long next = Long.MIN_VALUE;

    /**
     * E.g. damage 10 at air 150/300 gives 10*0.3*0.5 = 1.5; with 5 already used in the window, the
     * result is capped at 1.
     */
    float available(long tick, float damage, int air, int maxAir) {
        while (!reductions.isEmpty() && tick - reductions.peekFirst().tick >= WINDOW) reductions.removeFirst();
        if (tick < next || maxAir <= 0 || damage <= 0F || !Float.isFinite(damage)) return 0F;
        float used = 0F;
        for (Reduction reduction : reductions) used += reduction.amount;
        float ratio = Math.max(0F, Math.min(1F, air / (float) maxAir));
        return Math.max(0F, Math.min(MAX_WINDOW - used, damage * MAX_RATIO * ratio));
    }

    void commit(long tick, float amount) {
        if (amount <= 0F) return;
        reductions.addLast(new Reduction(tick, amount));
        next = tick + COOLDOWN;
    }

    boolean expired(long tick) {
        // Expired once the cooldown has passed and the newest reduction is outside the window.
        return tick >= next && (reductions.isEmpty() || tick - reductions.peekLast().tick >= WINDOW);
    }
}
