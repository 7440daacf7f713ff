/*
 * Picks the display name for a modular slash blade by testing its stack state in a fixed priority
 * order: boundary forging first, then an active soul legacy, then resolveRealForm's part checks,
 * and finally the item's own name. Each match returns at once, so reordering the checks changes
 * which name a stack with several qualifying traits shows.
 */
package dev.velsario.item;

import dev.velsario.combat.ComponentEffectResolver;
import dev.velsario.combat.PotatoBladeHandler;
import dev.velsario.easteregg.BladeLegacyEasterEggs;
import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.forging.BoundaryForging;
import dev.velsario.forging.FoxLegacyParts;
import dev.velsario.forging.NamedLegacyParts;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class BladeNameResolver {
    private BladeNameResolver() {
    }

    public static Component resolve(ModularSlashBladeItem item, ItemStack stack) {
        // A forged boundary blade ignores every other trait, and only the AKATSUKI legacy changes
        // its name.
        if (BoundaryForging.isForged(stack)) {
            return Component.m_237115_(SoulLegacyState.active(stack) == SoulLegacyState.Legacy.AKATSUKI
                    ? "name.blade_tetra.akatsuki_boundary"
                    : "name.blade_tetra.boundary_blade");
        }
        return switch (SoulLegacyState.active(stack)) {
            case AKATSUKI -> Component.m_237115_("name.blade_tetra.akatsuki");
            case KYOUKA -> Component.m_237115_("name.blade_tetra.kyouka");
            case SENBONZAKURA -> Component.m_237115_("name.blade_tetra.senbonzakura");
            case RAIKIRI -> Component.m_237115_("name.blade_tetra.raikiri");
            // Any legacy value not listed above falls through to part-based naming.
            default -> resolveRealForm(item, stack);
        };
    }

    private static Component resolveRealForm(ModularSlashBladeItem item, ItemStack stack) {
        FoxLegacyParts.Color fox = FoxLegacyParts.fromStack(stack).completeSet();
        if (fox == FoxLegacyParts.Color.BLACK) return Component.m_237115_("name.blade_tetra.legacy.fox_black");
        if (fox == FoxLegacyParts.Color.WHITE) return Component.m_237115_("name.blade_tetra.legacy.fox_white");
        var named = NamedLegacyParts.fromStack(stack).completeSet();
        if (named != null) {
            return Component.m_237110_("name.blade_tetra.legacy.named",
                    Component.m_237115_(named.translationKey()));
        }
        // An unlocked legacy easter egg suppresses the potato and fish names below, but not the
        // fox or named sets checked above.
        boolean inheritedLegacy = BladeLegacyEasterEggs.isBanshoUnlocked(stack)
                || BladeLegacyEasterEggs.isBairenUnlocked(stack)
                || BladeLegacyEasterEggs.isShoshinUnlocked(stack);
        if (!inheritedLegacy && PotatoBladeHandler.isPotatoBlade(stack)) {
            return Component.m_237115_("name.blade_tetra.potato_blade");
        }
        var bladeLength = SaltyFishParts.blade(stack);
        var sayaLength = SaltyFishParts.saya(stack);
        if (bladeLength != null && !inheritedLegacy && !ComponentEffectResolver.hasModule(stack,
                "slashblade/inscription", "slashblade/awakened_soul_inscription")) {
            // A known blade with no recognised saya, or a short blade in a short saya, gets the
            // fishbone name built from the blade's length id, e.g.
            // "name.blade_tetra.fishbone.short".
            if (sayaLength == null || (bladeLength == SaltyFishParts.Length.SHORT && sayaLength == bladeLength)) {
                return Component.m_237115_("name.blade_tetra.fishbone." + bladeLength.id);
            }
            // Only a long blade in a long saya gets the long salty fish name; every other pairing,
            // such as standard in standard, gets the plain one.
            return Component.m_237115_(bladeLength == SaltyFishParts.Length.LONG && sayaLength == bladeLength
                    ? "name.blade_tetra.salty_fish.long"
                    : "name.blade_tetra.salty_fish");
        }

        String name = item.getItemName(stack);
        // A blank custom name falls back to the item's own key; otherwise the text is shown as is.
        return name.isBlank() ? Component.m_237115_(item.m_5524_()) : Component.m_237113_(name);
    }
}
