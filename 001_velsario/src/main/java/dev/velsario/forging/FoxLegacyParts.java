/*
 * Turns a stack's named saya and tsuba kinds into fox colours through NamedLegacyParts and color;
 * LegacyFusion reuses color for its own check.
 */
package dev.velsario.forging;

import net.minecraft.world.item.ItemStack;

/**
 * The fox colour of a blade's saya and tsuba, from old fox modules or from named parts of the fox
 * kinds; null for any other part.
 */
public record FoxLegacyParts(Color saya, Color tsuba) {
    public enum Color { BLACK, WHITE }

    public static FoxLegacyParts fromStack(ItemStack stack) {
        NamedLegacyParts parts = NamedLegacyParts.fromStack(stack);
        return new FoxLegacyParts(color(parts.saya()), color(parts.tsuba()));
    }

    /** The colour when saya and tsuba share one, else null. */
    public Color completeSet() {
        // Null when either part isn't fox or the colours differ; a black saya with a white tsuba
        // gives null here.
        return saya != null && saya == tsuba ? saya : null;
    }

    static Color color(LegacyImprintKind kind) {
        if (kind == null) return null;
        // Ids are compared rather than instances, so a kind rebuilt from a blade's data still
        // matches.
        return kind.id().equals(LegacyImprintKind.BLACK_FOX.id()) ? Color.BLACK
                : kind.id().equals(LegacyImprintKind.WHITE_FOX.id()) ? Color.WHITE : null;
    }
}
