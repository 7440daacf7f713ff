package dev.velsario.combat;

/** The kinds of attack that combat balance tells apart. */
public final class CombatBalanceRules {
    public enum AttackKind { COMBO, SLASH_ART }

    private CombatBalanceRules() {
    }
}
