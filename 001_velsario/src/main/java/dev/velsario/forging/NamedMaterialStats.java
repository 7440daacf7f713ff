/*
 * Derives a full set of forging stats from a single attack value. Each stat scales with the base-2
 * log of attack divided by five and is clamped to its own fixed range.
 */
package dev.velsario.forging;

public record NamedMaterialStats(
        double attack,
        int durability,
        int capacity,
        int integrityCost,
        int integrityGain,
        double secondary,
        double tertiary) {

    public static NamedMaterialStats of(double sourceAttack) {
        // NaN, infinite or negative input becomes 0. The floor of 1 in the next line then turns
        // that into ratio 0.2.
        double attack = Double.isFinite(sourceAttack) ? Math.max(0D, sourceAttack) : 0D;
        // Attack 10 gives ratio 2 and log 1: durability 451, capacity 108, integrity cost 3,
        // integrity gain 6, secondary 3.6 and tertiary 3.3.
        double ratio = Math.max(1D, attack) / 5D;
        double log = Math.log(ratio) / Math.log(2D);
        return new NamedMaterialStats(
                attack,
                bounded(250D * Math.pow(ratio, 0.85D), 120, 5000),
                bounded(84D + log * 24D, 60, 160),
                bounded(2D + log / 1.5D, 2, 5),
                bounded(5D + log, 3, 8),
                Math.max(3D, Math.min(4.6D, 3.8D - log * 0.2D)),
                Math.max(1D, Math.min(4.5D, 3D + log * 0.3D)));
    }

    public static int requiredHammerLevel(double sourceAttack) {
        return Double.isFinite(sourceAttack) && sourceAttack >= 12D ? 4 : 3;
    }

    public double contribution(String part) {
        // A blade part gets half the attack; any other part name, including null, gets a quarter.
        return attack * ("blade".equals(part) ? 0.5D : 0.25D);
    }

    private static int bounded(double value, int min, int max) {
        // The value is clamped before rounding, so the result always lies within min and max.
        return (int) Math.round(Math.max(min, Math.min(max, value)));
    }
}
