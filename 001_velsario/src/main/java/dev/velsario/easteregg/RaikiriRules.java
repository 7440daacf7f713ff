/*
 * Pure helpers for the Raikiri mechanics: segment geometry on 3D points, tick continuity and delay
 * spacing, landing and armor rank checks, and Budget, a damage pool with a per-target limit.
 * Nothing here touches game state, so each result depends only on the arguments and, for Budget,
 * its own tallies.
 */
package dev.velsario.easteregg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RaikiriRules {
    public record Point(double x, double y, double z) {
        public boolean finite() { return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z); }
        public Point lerp(Point b, double t) { return new Point(x + (b.x - x) * t, y + (b.y - y) * t, z + (b.z - z) * t); }
    }

    /**
     * Projects p onto segment a–b and clamps t to [0,1]; a zero-length segment returns a. For
     * example, a=(0,0,0), b=(2,0,0), p=(3,1,0) gives t=1.5, clamped to 1, which returns b.
     */
    public static Point closest(Point p, Point a, Point b) {
        double x = b.x - a.x, y = b.y - a.y, z = b.z - a.z, length = x * x + y * y + z * z;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * x + (p.y - a.y) * y + (p.z - a.z) * z) / length));
        return a.lerp(b, t);
    }

    public static double distanceSquared(Point p, Point a, Point b) {
        // Any non-finite coordinate yields infinity, so such points never pass a distance
        // threshold.
        if (!(p.finite() && a.finite() && b.finite())) return Double.POSITIVE_INFINITY;
        var q = closest(p, a, b);
        return (p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y) + (p.z - q.z) * (p.z - q.z);
    }

    public static boolean continuous(Point a, Point b, long before, long now, double maxDistance) {
        // Passing a as both ends of the segment makes this a plain point-to-point distance; the
        // two ticks must be exactly one apart.
        return a.finite() && b.finite() && now - before == 1 && maxDistance > 0 && Double.isFinite(maxDistance) && distanceSquared(b, a, a) <= maxDistance * maxDistance;
    }

    public static int delay(int index, int count, int start, int end) {
        // Spreads delays evenly from start to end using integer division; for example, index 1 of
        // 3 between 0 and 10 gives 5, and a single item gets start.
        return start + (count <= 1 ? 0 : index * (end - start) / (count - 1));
    }

    public static long trailExpiry(long started, int observationTicks, int delayStart, int delayEnd) {
        // Expiry falls two ticks after the longest delay, whichever end that is.
        return started + observationTicks + Math.max(delayStart, delayEnd) + 2;
    }

    /**
     * Age must lie in the inclusive range 0–100.
     */
    public static boolean landing(boolean armed, boolean ground, boolean supported, long age) {
        return armed && ground && supported && age >= 0 && age <= 100;
    }

    public static final class Budget {
        private float remaining, perTarget;
        private final Map<UUID, Float> used = new HashMap<>();
        public Budget(float total, float perTarget) {
            this.remaining = Float.isFinite(total) ? Math.max(0, total) : 0;
            this.perTarget = Float.isFinite(perTarget) ? Math.max(0, perTarget) : 0;
        }
        /**
         * Grants the smallest of three amounts: the request, the remaining pool, and what is left
         * of this target's limit. A null target, or a request that is non-finite or not positive,
         * gets 0. For example, with perTarget 4 and 3 already used, a request of 2 grants 1.
         */
        public float reserve(UUID target, float requested) {
            if (target == null || !Float.isFinite(requested) || requested <= 0) return 0;
            float amount = Math.max(0, Math.min(requested, Math.min(remaining, perTarget - used.getOrDefault(target, 0f))));
            if (amount > 0) {
                remaining -= amount;
                used.merge(target, amount, Float::sum);
            }
            return amount;
        }
        public float remaining() { return remaining; }
    }

    /**
     * Starting needs grade 4 or more, at least four units of points, and at least three units left
     * after cost. With unit 100 and cost 60 that means 400 points, because the four-unit rule is
     * stricter than the 360 the after-cost rule needs.
     */
    static boolean armorCanStart(long points, long unit, int grade, int cost) {
        return cost >= 0 && unit > 0 && grade >= 4 && (double) points / unit >= 4.0 &&
                points >= cost && (double) (points - cost) / unit >= 3.0;
    }

    /**
     * Sustaining asks one unit and one grade less than starting.
     */
    static boolean armorCanSustain(long points, long unit, int grade) {
        return unit > 0 && grade >= 3 && (double) points / unit >= 3.0;
    }

    private RaikiriRules() {}
}
