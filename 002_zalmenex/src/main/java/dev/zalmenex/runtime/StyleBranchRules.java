/*
 * Decides Dangaku phases as pure functions over the Phase table. next maps a click, with its
 * intent and footing, to the following phase; timeout gives where a phase goes when its duration
 * ends; groundedRecovery picks the recovery when an air phase lands; and commonMove maps a right
 * click to a common move. A null phase means the combo ends at NONE. No state is kept here, so the
 * caller supplies the elapsed ticks and the footing.
 */
package dev.zalmenex.runtime;

/// Dangaku phase table and transitions. A null phase stands for the NONE combo.
final class StyleBranchRules {
    private StyleBranchRules() {
    }

    /// Ground and air attack chains, indexed by chain step 0 to 3.
    private static final Phase[] GROUND =
            {Phase.D_SWEEP, Phase.D_RETURN, Phase.D_HEAVY, Phase.D_FINISH};
    /**
     * The same index in GROUND and AIR is the same chain step, which lets attack switch chains in
     * the middle of a combo.
     */
    private static final Phase[] AIR =
            {Phase.D_AIR_FIRST, Phase.D_AIR_SECOND, Phase.D_AIR_HEAVY, Phase.D_AIR_FINISH};

    /// Each phase has its total ticks, the earliest chain or spin tick, and the earliest
    /// common-move tick.
    enum Phase {
        // Opening sweep: 10 ticks, chains from tick 5, common moves from tick 3.
        D_SWEEP(10, 5, 3),
        // Return cut: 10 ticks, chains from tick 5, common moves from tick 3.
        D_RETURN(10, 5, 3),
        // Cleave: 16 ticks, chains from tick 10, common moves once the armor window (0 to 11) ends.
        D_HEAVY(16, 10, DangakuCombatValues.ARMOR_END_TICK + 1),
        // Circle finisher: 18 ticks, never chains, common moves from tick 12.
        D_FINISH(18, 18, 12),
        // Recovery: 8 ticks, click ends it or spin starts from tick 4, common moves from tick 2.
        D_RECOVERY(8, 4, 2),
        // Circle recovery: 10 ticks, click ends it or spin starts from tick 6, common moves from 3.
        D_CIRCLE_RECOVERY(10, 6, 3),
        // Upper cut: 14 ticks, follow-up from tick 10, common moves from tick 10.
        D_UPPER(14, 10, 10),
        // Jump after a held upper: 12 ticks, follow-up from tick 6, common moves from tick 6.
        D_JUMP(12, 6, 6),
        // Dive: 20 ticks, ends only by landing or timeout.
        D_DIVE(20, 20, 20),
        // Landing hit: 10 ticks, a click ends it from tick 6, common moves from tick 4.
        D_LAND(10, 6, 4),
        // Air opener: 10 ticks, chains from tick 5, common moves from tick 3.
        D_AIR_FIRST(10, 5, 3),
        // Air second cut: 10 ticks, chains from tick 5, common moves from tick 3.
        D_AIR_SECOND(10, 5, 3),
        // Air cleave: 14 ticks, chains from tick 9, common moves from tick 10.
        D_AIR_HEAVY(14, 9, 10),
        // Air circle finisher: 16 ticks, never chains, common moves from tick 10.
        D_AIR_FINISH(16, 16, 10),
        // Air recovery: 8 ticks, a click ends it or dives from tick 4, common moves from tick 2.
        D_AIR_RECOVERY(8, 4, 2),
        // Air circle recovery: 10 ticks, a click ends it or dives from tick 6, common moves from 3.
        D_AIR_CIRCLE_RECOVERY(10, 6, 3);

        private final int duration;
        private final long minimumTick;
        /**
         * The tick bounds are longs so they compare with a long elapsed count without a cast.
         */
        private final long commonMinimumTick;

        Phase(final int duration, final long minimumTick, final long commonMinimumTick) {
            this.duration = duration;
            this.minimumTick = minimumTick;
            this.commonMinimumTick = commonMinimumTick;
        }

        /// No rengeki phase is declared, so every phase is registered as a Dangaku state.
        boolean rengeki() { return false; }
        /// The six D_AIR_* phases, the two air recoveries included.
        boolean airAttack() { return name().startsWith("D_AIR_"); }
        /// Phases played in the air: the air phases and the dive. D_JUMP starts on the ground.
        boolean aerial() { return airAttack() || this == D_DIVE; }
        /**
         * True for the four recoveries: D_RECOVERY, D_CIRCLE_RECOVERY, D_AIR_RECOVERY and
         * D_AIR_CIRCLE_RECOVERY.
         */
        boolean recovery() { return name().endsWith("RECOVERY"); }
        boolean dive() { return this == D_DIVE; }
        int duration() { return duration; }
        long minimumTick() { return minimumTick; }
        long commonMinimumTick() { return commonMinimumTick; }
    }

    /**
     * The input that comes with a click: a plain attack, back held, or forward held.
     */
    enum Intent { NONE, ATTACK, BACK, FORWARD }

    enum CommonMove { NONE, UPPER, CLEAVE, RAPID }

    /// Every common move needs a right click. Forward in the air is left to the Dangaku dive.
    static CommonMove commonMove(
            final Intent intent,
            final boolean grounded,
            final boolean rightClick
    ) {
        // Without a right click, the intent does not matter.
        if (!rightClick) return CommonMove.NONE;
        return switch (intent) {
            // Back gives an upper on the ground and a cleave in the air; forward gives a rapid
            // move only on the ground.
            case BACK -> grounded ? CommonMove.UPPER : CommonMove.CLEAVE;
            case FORWARD -> grounded ? CommonMove.RAPID : CommonMove.NONE;
            default -> CommonMove.NONE;
        };
    }

    /// An air phase that lands: the circle phases go to D_CIRCLE_RECOVERY, all others to
    /// D_RECOVERY. Never an air phase.
    static Phase groundedRecovery(final Phase phase) {
        // Ground circle phases are listed too, so a ground phase passed in keeps its kind:
        // D_FINISH gives D_CIRCLE_RECOVERY and D_UPPER gives D_RECOVERY.
        return phase == Phase.D_AIR_FINISH || phase == Phase.D_AIR_CIRCLE_RECOVERY ||
                phase == Phase.D_FINISH || phase == Phase.D_CIRCLE_RECOVERY ?
                Phase.D_CIRCLE_RECOVERY : Phase.D_RECOVERY;
    }

    /// The phase a click leads to. The phase itself holds the combo; null ends it at NONE.
    static Phase next(
            final Phase phase,
            final long elapsed,
            final Intent intent,
            final boolean grounded
    ) {
        // No intent, a click before minimumTick, or a running dive keeps the current phase.
        if (intent == Intent.NONE || elapsed < phase.minimumTick() || phase.dive()) return phase;
        // Back in the air and forward on the ground return the current phase unchanged. For
        // example, D_SWEEP at elapsed 6 with FORWARD in the air becomes D_DIVE, but at elapsed 4
        // it stays, since 4 is below its minimum of 5.
        return switch (intent) {
            case BACK -> grounded ? Phase.D_UPPER : phase;
            case FORWARD -> grounded ? phase : Phase.D_DIVE;
            // ATTACK, the only intent left here, goes to the chain.
            default -> attack(phase, grounded);
        };
    }

    /// ATTACK takes the next chain step on the current footing: a ground step taken in the air
    /// continues in the air chain. D_JUMP leads into step 0.
    private static Phase attack(final Phase phase, final boolean grounded) {
        int step = switch (phase) {
            case D_JUMP -> -1;
            case D_SWEEP, D_AIR_FIRST -> 0;
            case D_RETURN, D_AIR_SECOND -> 1;
            case D_HEAVY, D_AIR_HEAVY -> 2;
            case D_FINISH, D_AIR_FINISH -> 3;
            // Recoveries, D_UPPER and D_LAND end at NONE, so the root opens a fresh chain.
            default -> Integer.MIN_VALUE;
        };
        // Null ends the combo.
        if (step == Integer.MIN_VALUE) return null;
        // A finisher holds until it times out into its circle recovery.
        if (step == GROUND.length - 1) return phase;
        // For example, D_RETURN is step 1, so a grounded click gives GROUND[2], D_HEAVY, and an
        // airborne one gives AIR[2], D_AIR_HEAVY; D_JUMP at -1 gives D_SWEEP or D_AIR_FIRST.
        return (grounded ? GROUND : AIR)[step + 1];
    }

    /// Where a phase goes when its time runs out. Recoveries, D_UPPER and D_JUMP end at NONE.
    static Phase timeout(final Phase phase) {
        // A dive always times out into D_LAND, which times out into D_RECOVERY, which ends at
        // NONE.
        return switch (phase) {
            case D_SWEEP, D_RETURN, D_HEAVY, D_LAND -> Phase.D_RECOVERY;
            case D_FINISH -> Phase.D_CIRCLE_RECOVERY;
            case D_AIR_FIRST, D_AIR_SECOND, D_AIR_HEAVY -> Phase.D_AIR_RECOVERY;
            case D_AIR_FINISH -> Phase.D_AIR_CIRCLE_RECOVERY;
            case D_DIVE -> Phase.D_LAND;
            default -> null;
        };
    }
}
