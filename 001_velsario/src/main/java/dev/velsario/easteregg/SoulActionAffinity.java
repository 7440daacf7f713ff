/*
 * Maps an action id to the soul it belongs to: the four blade_tetra iaido actions give KYOUKA,
 * slashblade combo_b1 through combo_b7 give SENBONZAKURA, and null or anything else gives NONE.
 * Both namespace and path must match, so iaido_draw under slashblade gives NONE.
 */
package dev.velsario.easteregg;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class SoulActionAffinity {
    private static final Set<String> IAIDO = Set.of("iaido_draw", "iaido_follow", "iaido_return", "iaido_finish");
    private static final Set<String> RENGEKI = Set.of("combo_b1", "combo_b2", "combo_b3", "combo_b4", "combo_b5", "combo_b6", "combo_b7");

    private SoulActionAffinity() {
    }

    public static SoulLegacyState.Legacy soul(ResourceLocation action) {
        if (action == null) return SoulLegacyState.Legacy.NONE;
        if (action.m_135827_().equals("blade_tetra") && IAIDO.contains(action.m_135815_())) return SoulLegacyState.Legacy.KYOUKA;
        if (action.m_135827_().equals("slashblade") && RENGEKI.contains(action.m_135815_())) return SoulLegacyState.Legacy.SENBONZAKURA;
        return SoulLegacyState.Legacy.NONE;
    }
}
