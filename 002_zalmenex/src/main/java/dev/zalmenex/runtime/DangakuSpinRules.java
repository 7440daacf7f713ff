/*
 * Pure rules for the Dangaku held spin, taken from flags the caller supplies: one damage
 * multiplier per hit, and the test that lets the spin start or go on.
 */
package dev.zalmenex.runtime;

/// Held circle-slash spin: damage per hit and the hold condition that keeps it going.
final class DangakuSpinRules {
    private DangakuSpinRules() {
    }

    /// The spin hits many times, so each hit deals 0.45 of the damage, or 0.6 on a crit: 10
    /// becomes 4.5 or 6.
    static double damageScale(final boolean crit) {
        return crit ? 0.6D : 0.45D;
    }

    /// The spin may start or repeat only while L is held on the ground, with no right-button hold
    /// or item use, no flight and no mount.
    static boolean canRepeat(
            final boolean lDown,
            final boolean grounded,
            final boolean busy,
            final boolean flying,
            final boolean passenger
    ) {
        // Any one failing flag stops the spin: L held on the ground while riding gives false.
        return lDown && grounded && !busy && !flying && !passenger;
    }
}
