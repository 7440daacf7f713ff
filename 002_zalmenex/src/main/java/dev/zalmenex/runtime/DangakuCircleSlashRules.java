/*
 * Pure rules for the Dangaku circle finishers: matches picks the ground and air finisher phases,
 * and damageScale gives the multiplier for their hits.
 */
package dev.zalmenex.runtime;

/// Circle-slash finishers of the ground and air chains, and their damage scale.
final class DangakuCircleSlashRules {
    /**
     * Holds only static rules, so it is never instantiated.
     */
    private DangakuCircleSlashRules() {
    }

    /// Null-safe: the NONE combo and the spin have no phase and never match.
    static boolean matches(final StyleBranchRules.Phase phase) {
        return phase == StyleBranchRules.Phase.D_FINISH ||
                phase == StyleBranchRules.Phase.D_AIR_FINISH;
    }

    /// The circle hits all around, so it deals 0.75 of the damage, or 0.95 on a crit: 10 becomes
    /// 7.5 or 9.5.
    static double damageScale(final boolean crit) {
        return crit ? 0.95D : 0.75D;
    }
}
