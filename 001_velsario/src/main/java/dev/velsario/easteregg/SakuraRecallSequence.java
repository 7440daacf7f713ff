/*
 * Gives tick offsets for a tiered recall timeline (approach, charge, tier extension, rush, bloom,
 * return) and derives release timing from burnt rank points. For tier 2, release is 24 + 8 + 24 =
 * 56, impact 58 and end 73.
 */
package dev.velsario.easteregg;

public final class SakuraRecallSequence {
    public static final int APPROACH = 8;
    public static final int BASE_CHARGE = 24;
    public static final int TIER_TICKS = 12;
    public static final int LOCK = 6;
    public static final int RUSH = 2;
    public static final int BLOOM = 3;
    public static final int RETURN = 12;
    public static final double SEARCH_RANGE = 8.0D;
    public static final double LEASH = 6.0D;
    public static final double TRACK_STEP = 0.25D;
    /**
     * Tier is clamped to 0..3, so tier 5 gives the tier-3 release of 68.
     */
    public static int release(int tier) { return BASE_CHARGE + APPROACH + TIER_TICKS * Math.max(0, Math.min(3, tier)); }
    public static int impact(int tier) { return release(tier) + RUSH; }
    public static int end(int tier) { return impact(tier) + BLOOM + RETURN; }
    public static double multiplier(int tier) { return switch (tier) { case 1 -> 6.5D; case 2 -> 10.0D; case 3 -> 14.0D; default -> 4.0D; }; }
    /**
     * Charge ticks are ceil(points * 20 / rate), capped at 120 and raised to at least BASE_CHARGE;
     * e.g. 10 points at rate 4 gives 50, so release 58.
     */
    public static int burnRelease(long points, int rate) { if (points <= 0L) return release(0); int usable = (int) Math.min(120L, (points * 20L + Math.max(1, rate) - 1L) / Math.max(1, rate)); return APPROACH + Math.max(BASE_CHARGE, Math.min(120, usable)); }
    /**
     * Splits total linearly over the ticks after approach; with release 58, effective is 44, so
     * age 30 and total 100 give 22 * 100 / 44 = 50.
     */
    public static long burnDue(long total, long age, int release) { int exact = APPROACH + LOCK; long effective = Math.max(1, release - exact); return Math.min(total, Math.max(0L, age - APPROACH) * total / effective); }
    private SakuraRecallSequence() {}
}
