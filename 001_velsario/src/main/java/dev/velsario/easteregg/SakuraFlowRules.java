/*
 * Pure static rules for the flow: a grade-scaled point cost, mapping a combo id to a B stage from
 * 1 to 6 (or 0), and tick thresholds for stage timing.
 */
package dev.velsario.easteregg;

import net.minecraft.resources.ResourceLocation;

public final class SakuraFlowRules {

    /** Half-second cost: the grade-scaled per-second rate halved and rounded up, at least one. */
    static int halfSecondCost(int grade, int pointsPerSecond) {
        // For example, grade 6 with 25 points per second gives (25 * 80 + 199) / 200 = 10. A rate
        // of 0 gives 0, which is raised to 1.
        int percentage = switch (grade) {
            case 5 -> 88;
            case 6 -> 80;
            case 7 -> 67;
            default -> 100;
        };
        return Math.max(1, (pointsPerSecond * percentage + 199) / 200);
    }

    /**
     * Maps blade_tetra:awakened_sakura_b6 to 6, blade_tetra:sakura_dance_bN to N, and
     * slashblade:combo_bN to N. Anything else, or null, gives 0.
     */
    public static int stage(net.minecraft.resources.ResourceLocation combo) {
        if (combo == null) return 0;
        if ("blade_tetra".equals(combo.m_135827_())
                && "awakened_sakura_b6".equals(combo.m_135815_())) {
            return 6;
        }
        String path = combo.m_135815_();
        if ("blade_tetra".equals(combo.m_135827_())
                && path.matches("sakura_dance_b[1-6]")) {
            return path.charAt(path.length() - 1) - '0';
        }
        // The length check of 8 rejects longer paths such as combo_b12.
        if ("slashblade".equals(combo.m_135827_()) && path.length() == 8
                && path.startsWith("combo_b") && path.charAt(7) >= '1' && path.charAt(7) <= '6') {
            return path.charAt(7) - '0';
        }
        return 0;
    }

    static boolean isNativeBAttack(net.minecraft.resources.ResourceLocation combo) {
        return stage(combo) != 0;
    }

    /**
     * True from 7 elapsed onward, so 6 is not yet complete.
     */
    public static boolean completedB6(long elapsed) {
        return elapsed >= 7L;
    }

    /** Earliest tick at which a stage may advance automatically; B1 starts later. */
    static int minimumAutoTick(int stage) {
        return stage == 1 ? 15
                : 7;
    }

    private SakuraFlowRules() {
    }
}
