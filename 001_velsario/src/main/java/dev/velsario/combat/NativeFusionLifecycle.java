/*
 * Gives the elapsed frame a source combo must reach before motion() in NativeFusionEngine accepts
 * its natural completion; unmatched cases need frame 0.
 */
package dev.velsario.combat;

import net.minecraft.resources.ResourceLocation;

/**
 * Source-specific native-motion schedule: the frame a source combo must reach
 * before its natural completion is accepted.
 */
final class NativeFusionLifecycle {
    static int requiredFrame(ResourceLocation art, ResourceLocation combo) {
        String namespace = art.m_135827_();
        // Different namespaces never wait. For example, slashblade_addon art spiral_edge needs 7
        // on its own combo path and 0 on another, while last_smith keys on the combo path alone.
        if (!namespace.equals(combo.m_135827_())) return 0;
        return switch (namespace) {
    case "slashblade_addon" -> art.m_135815_().equals(combo.m_135815_()) ? (switch (art.m_135815_()) {
                case "rapid_blistering_swords", "gale_swords", "water_drive", "lighting_swords" -> 3;
                case "spiral_edge", "fire_spiral" -> 7;
                default -> 0;
            }) : 0;
    case "recasting" -> art.equals(combo) && (art.m_135815_().equals("soul_sever")
                || art.m_135815_().equals("soul_sever_lambda")) ? 16 : 0;
            case "last_smith" -> switch (combo.m_135815_()) {
                case "sakura_blistering_swords", "odachi_combo_a1" -> 3;
                case "iai_cross_slash" -> 6;
                default -> 0;
            };
            default -> 0;
        };
    }

    private NativeFusionLifecycle() {}
}
