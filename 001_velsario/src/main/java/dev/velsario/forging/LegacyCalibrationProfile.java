/*
 * An immutable record with an uncalibrated DEFAULT and a nested PartTransform, whose normalized
 * method brings arbitrary stored values into usable ranges.
 */
package dev.velsario.forging;

/**
 * How a named blade's model is laid onto a modular blade: where along the blade span the guard
 * and the grip begin, whether the model runs the other way, and a per-part adjustment. A revision
 * above 0 marks a profile that was calibrated by hand and so overrides the model rules.
 */
public record LegacyCalibrationProfile(
        long revision,
        boolean flipped,
        float tsubaMin,
        float tsukaMin,
        PartTransform bladeTransform,
        PartTransform tsubaTransform,
        PartTransform sayaTransform) {

    /**
     * Uncalibrated: the guard is estimated at 74% and the grip at 78% of the blade span, both
     * inside the 48–98% window the mesh accepts for a cut, and no part is adjusted.
     */
    public static final LegacyCalibrationProfile DEFAULT = new LegacyCalibrationProfile(
            0L, false, 0.74F, 0.78F, PartTransform.IDENTITY, PartTransform.IDENTITY, PartTransform.IDENTITY);

    /**
     * Scale, length and width multiply; offsets are in mount units and rotation in degrees about
     * the blade's side axis.
     */
    public record PartTransform(float scale, float offsetX, float offsetY, float rotation, float length, float width) {
        public static final PartTransform IDENTITY = new PartTransform(1F, 0F, 0F, 0F, 1F, 1F);

        /**
         * Non-finite values take their identity value. Factors are clamped to 0.1..10, offsets to
         * ±2, and rotation is wrapped into -180..180, so 270 becomes -90.
         */
        public PartTransform normalized() {
            // Float % keeps the sign of the dividend, so -450 gives -90 and 540 gives 180. The two
            // corrections then fold what lies beyond ±180, such as 270 to -90 and -200 to 160.
            float turn = finite(rotation, 0F) % 360F;
            if (turn > 180F) turn -= 360F;
            if (turn < -180F) turn += 360F;
            // Non-finite values are replaced before clamping, because Math.max and Math.min pass
            // NaN through. For example, scale 25 becomes 10 and offsetY -3 becomes -2.
            return new PartTransform(clamp(finite(scale, 1F), 0.1F, 10F),
                    clamp(finite(offsetX, 0F), -2F, 2F), clamp(finite(offsetY, 0F), -2F, 2F), turn,
                    clamp(finite(length, 1F), 0.1F, 10F), clamp(finite(width, 1F), 0.1F, 10F));
        }

        private static float finite(float value, float fallback) {
            return Float.isFinite(value) ? value : fallback;
        }

        /**
         * Expects min ≤ max; values below min give min, and values above max give max.
         */
        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
