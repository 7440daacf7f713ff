/*
 * Derives a fusion from installed fittings. The parts come from NamedLegacyParts, each becomes a
 * fox colour, and FOX results only when both parts are fox and their colours differ.
 */
package dev.velsario.forging;

import net.minecraft.world.item.ItemStack;

/**
 * Fusions that come with the fittings themselves rather than being attuned: a saya and a tsuba of
 * the two fox colours, in either order, form FOX. A blade with one takes no programmatic fusion.
 */
public enum LegacyFusion {
    FOX;

    /** The fusion the stack's fittings form, or null. */
    public static LegacyFusion active(ItemStack stack) {
        // A null stack gives null without reaching NamedLegacyParts.
        return stack == null ? null : installed(NamedLegacyParts.fromStack(stack));
    }

    public static LegacyFusion installed(NamedLegacyParts parts) {
        if (parts == null) return null;
        FoxLegacyParts.Color saya = FoxLegacyParts.color(parts.saya());
        FoxLegacyParts.Color tsuba = FoxLegacyParts.color(parts.tsuba());
        // Same-colour pairs, such as two black parts, give no fusion; that pairing is what
        // FoxLegacyParts.completeSet reports.
        return saya != null && tsuba != null && saya != tsuba ? FOX : null;
    }
}
