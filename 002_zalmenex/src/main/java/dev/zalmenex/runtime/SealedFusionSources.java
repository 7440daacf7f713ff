package dev.zalmenex.runtime;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/// Decides which fusion sources can be sealed. The source mods and the fusion
/// dispatchers themselves are excluded, as is Recasting's time_beyond.
public final class SealedFusionSources {
    /**
     * Both dispatchers sit in source-only namespaces, so incompatibility refuses them as recursive
     * fusion.
     */
    public static final ResourceLocation SOURCE_DISPATCHER =
            ResourceLocation.parse("blade_tetra:programmatic_fusion");

    public static final ResourceLocation DISPATCHER =
            ResourceLocation.parse("bt_export_runtime:programmatic_fusion");
    public static final String INTEROP = "sealed_fusion_profiles_v1";

    private static final Set<String> SOURCE_ONLY =
            Set.of("blade_tetra", "tetra", "bt_export_runtime");

    public static final int RELEASE_COST = 45;

    private SealedFusionSources() {}

    /// The reason a source must not be fused, or null when it is usable.
    public static String incompatibility(final ResourceLocation source) {
        // Null and source-only namespaces get the same refusal. Any other namespace is usable
        // unless it is Recasting's time_beyond.
        if (source != null && !SOURCE_ONLY.contains(source.m_135827_())) {
            if ("recasting".equals(source.m_135827_())
                    && "time_beyond".equals(source.m_135815_())) {
                return "needs Recasting's pre-release charge lifecycle";
            }
            return null;
        }
        return "requires the source mod or a recursive fusion dispatcher";
    }

    public static boolean supports(final ResourceLocation source) {
        return incompatibility(source) == null;
    }
}
