/*
 * Holds the attack kinds and the slash-art recovery rule that CombatBalanceRuntime applies.
 */
package dev.velsario.combat;

/** The kinds of attack that combat balance tells apart, and its numbers. */
public final class CombatBalanceRules {
    /** A modular blade rests this many ticks (one second) after releasing a slash art. */
    static final long SLASH_ART_RECOVERY = 20L;

    public enum AttackKind { COMBO, SLASH_ART }

    private CombatBalanceRules() {
    }

    /** Whether a blade that released its last art at lastRelease (null: never) may release one now. */
    static boolean recovered(Long lastRelease, long now) {
        // With the last release at 100, time 119 is still in recovery and 120 is clear.
        return lastRelease == null || now - lastRelease >= SLASH_ART_RECOVERY;
    }
}
