/*
 * Gives motion the minimum replayed frame a source combo must reach before its natural timeout is
 * accepted, from per-namespace tables, with 0 for anything unlisted.
 */
package dev.zalmenex.runtime;

import net.minecraft.resources.ResourceLocation;

/**
 * Minimum timeline frame a source combo must reach before its natural timeout may end or
 * hand off the source.
 */
final class NativeFusionLifecycle {
    private NativeFusionLifecycle() {}

    static int requiredFrame(ResourceLocation art, ResourceLocation combo) {
        String namespace = art.m_135827_();
        // Different namespaces need no frames. slashblade_addon requires equal paths, last_smith
        // keys on the combo path alone, and recasting requires identical ids; recasting soul_sever
        // on itself gives 16.
        if (!namespace.equals(combo.m_135827_())) return 0;
        return switch (namespace) {
            case "slashblade_addon" -> art.m_135815_().equals(combo.m_135815_())
                    ? switch (art.m_135815_()) {
                        case "spiral_edge", "fire_spiral" -> 7;
                        case "rapid_blistering_swords", "gale_swords",
                                "water_drive", "lighting_swords" -> 3;
                        default -> 0;
                    } : 0;
            case "last_smith" -> switch (combo.m_135815_()) {
                case "iai_cross_slash" -> 6;
                case "sakura_blistering_swords", "odachi_combo_a1" -> 3;
                default -> 0;
            };
            case "recasting" -> art.equals(combo)
                    && (art.m_135815_().equals("soul_sever")
                    || art.m_135815_().equals("soul_sever_lambda")) ? 16 : 0;
            default -> 0;
        };
    }
}
