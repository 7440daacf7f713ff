/*
 * Decides which skill IDs are refused for sealed fusion. incompatibility returns a human-readable
 * reason, or null when the skill is accepted, and supports only tests that result for null.
 */
package dev.velsario.combat;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class SealedFusionSources {
    public static final ResourceLocation SOURCE_DISPATCHER =
            ResourceLocation.parse("blade_tetra:programmatic_fusion");
    public static final ResourceLocation DISPATCHER =
            ResourceLocation.parse("bt_export_runtime:programmatic_fusion");
    public static final String INTEROP = "sealed_fusion_profiles_v1";

    /**
     * Every skill in these namespaces is refused, whatever its path.
     */
    private static final Set<String> SOURCE_ONLY = Set.of("blade_tetra", "tetra", "bt_export_runtime");

    public static final int RELEASE_COST = 45;

    private SealedFusionSources() { }

    /**
     * A null skill is refused rather than throwing; the namespace check runs first, so it decides
     * the reason for those IDs.
     */
    public static String incompatibility(ResourceLocation skill) {
        if (skill == null || SOURCE_ONLY.contains(skill.getNamespace()))
            return "requires the source mod or a recursive fusion dispatcher";
        // Only the exact ID recasting:time_beyond is refused; other recasting skills fall through
        // to null.
        if (skill.getNamespace().equals("recasting")
                && skill.getPath().equals("time_beyond")) {
            return "needs Recasting's pre-release charge lifecycle";
        }
        return null;
    }

    public static boolean supports(ResourceLocation skill) {
        return incompatibility(skill) == null;
    }
}
