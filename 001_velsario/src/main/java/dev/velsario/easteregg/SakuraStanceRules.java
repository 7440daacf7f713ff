/*
 * Pure rules for reading a SlashBlade combo as a Sakura stance action, and for deciding whether
 * that action changes the stance and was really performed.
 */
package dev.velsario.easteregg;

import net.minecraft.resources.ResourceLocation;

public final class SakuraStanceRules {
    public static final String DISPERSED = "blade_tetra_awakened_v2_sakura_dispersed";
    public static final int DISPERSE = 7;
    public static final int CONDENSE = 8;

    private SakuraStanceRules() {
    }

    /**
     * Only the slashblade namespace counts, and only upperslash yields CONDENSE; null, other
     * namespaces and every other path give 0.
     */
    public static int action(ResourceLocation combo) {
        if (combo == null || !"slashblade".equals(combo.m_135827_())) return 0;
        return switch (combo.m_135815_()) {
            case "aerial_cleave" -> 0;
            case "upperslash" -> CONDENSE;
            default -> 0;
        };
    }

    public static boolean changes(int action, boolean dispersed) {
        return action == CONDENSE && dispersed;
    }

    /**
     * Requires a non-negative start equal to the blade state's last action time: 500 and 500
     * commit, while 500 and 499 do not.
     */
    public static boolean committed(int action, ResourceLocation current, long startedAt, long actualAt) {
        return action == CONDENSE && startedAt >= 0 && actualAt == startedAt && action(current) == CONDENSE;
    }
}
