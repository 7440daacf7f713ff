/*
 * Plain unit tests of pure rule functions, with no game booted. StyleBranchRules.next picks the
 * phase a click leads to from the current phase, elapsed time, intent and footing; timeout names
 * where a timed-out phase falls; groundedRecovery maps air attacks to non-aerial phases;
 * commonMove picks a shared move. PortableCapabilityCatalog must throw IllegalArgumentException
 * for impossible shapes and unknown ids.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.zalmenex.runtime.StyleBranchRules.CommonMove;
import dev.zalmenex.runtime.StyleBranchRules.Intent;
import dev.zalmenex.runtime.StyleBranchRules.Phase;

import org.junit.jupiter.api.Test;

class StyleRulesTest {
    @Test
    void clicksWalkTheChainOnTheirFootingAndLandingNeverStaysInTheAir() {
        // D_SWEEP at 20 with an attack goes to D_RETURN when the last argument is true and to
        // D_AIR_SECOND when false, so that flag is the footing.
        assertEquals(Phase.D_RETURN, StyleBranchRules.next(Phase.D_SWEEP, 20, Intent.ATTACK, true));
        assertEquals(Phase.D_AIR_SECOND, StyleBranchRules.next(Phase.D_SWEEP, 20, Intent.ATTACK, false));
        assertEquals(Phase.D_HEAVY, StyleBranchRules.next(Phase.D_RETURN, 20, Intent.ATTACK, true));
        // Too early, the phase holds; with no input it holds too.
        assertEquals(Phase.D_SWEEP, StyleBranchRules.next(Phase.D_SWEEP, 0, Intent.ATTACK, true));
        assertEquals(Phase.D_SWEEP, StyleBranchRules.next(Phase.D_SWEEP, 20, Intent.NONE, true));
        // null means D_RECOVERY has no next phase for an attack, unlike the held cases above,
        // which return the same phase.
        assertNull(StyleBranchRules.next(Phase.D_RECOVERY, 20, Intent.ATTACK, true));
        assertEquals(Phase.D_CIRCLE_RECOVERY, StyleBranchRules.timeout(Phase.D_FINISH));
        assertEquals(Phase.D_LAND, StyleBranchRules.timeout(Phase.D_DIVE));
        for (Phase phase : Phase.values())
            if (phase.airAttack()) assertFalse(StyleBranchRules.groundedRecovery(phase).aerial(), phase.name());
    }

    @Test
    void commonMovesNeedARightClick() {
        // BACK gives UPPER when the second flag is true and CLEAVE when it is false, while FORWARD
        // gives RAPID; with the third flag false, or with the ATTACK intent, the result is NONE.
        assertEquals(CommonMove.UPPER, StyleBranchRules.commonMove(Intent.BACK, true, true));
        assertEquals(CommonMove.CLEAVE, StyleBranchRules.commonMove(Intent.BACK, false, true));
        assertEquals(CommonMove.RAPID, StyleBranchRules.commonMove(Intent.FORWARD, true, true));
        assertEquals(CommonMove.NONE, StyleBranchRules.commonMove(Intent.BACK, true, false));
        assertEquals(CommonMove.NONE, StyleBranchRules.commonMove(Intent.ATTACK, true, true));
    }

    @Test
    void theCapabilityCatalogRefusesImpossibleShapes() {
        // Three shapes throw: custom_root with every flag false, rengeki_root with its last two
        // flags true, and rengeki_root with 2 in the integer slot; an unknown capability id throws
        // too.
        assertThrows(IllegalArgumentException.class, () -> PortableCapabilityCatalog.forShape(
                "bt_export_runtime:custom_root", false, 0, false, false, false, false, false, false, false));
        assertThrows(IllegalArgumentException.class, () -> PortableCapabilityCatalog.forShape(
                "bt_export_runtime:rengeki_root", false, 0, false, false, false, false, false, true, true));
        assertThrows(IllegalArgumentException.class, () -> PortableCapabilityCatalog.forShape(
                "bt_export_runtime:rengeki_root", false, 2, false, false, false, false, false, false, false));
        assertThrows(IllegalArgumentException.class, () -> PortableCapabilityCatalog.requireKnown("bt_export_runtime:unknown_v1"));
    }
}
