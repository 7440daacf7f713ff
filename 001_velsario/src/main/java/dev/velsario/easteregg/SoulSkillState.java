/*
 * Decides which inscribed soul on a modular slash blade is selected, and which soul abilities may
 * act under the blade's resolved combat style. selected() feeds enabled(), which available() uses
 * unless the blade is custom-linked, and acceptsAction() adds a per-action affinity check on top.
 * When AwakenedBladeCombat.replacesLegacy() is false, or the blade is not a fusion, the legacy
 * active soul is used instead of the stored selection.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.BladeStyle;
import dev.velsario.combat.StyleResolver;
import dev.velsario.customstyle.ComboCompatibilityResolver;
import dev.velsario.customstyle.CustomStyleSpec;
import dev.velsario.item.ModularSlashBladeItem;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class SoulSkillState {
    /**
     * Length of the switch cooldown; SoulSwitchService adds it to the current game time after each
     * switch.
     */
    public static final int SWITCH_TICKS = 20;
    public static final String SELECTED = "blade_tetra_selected_soul";
    public static final String BLADE_ID = "blade_tetra_awakened_v2_id";

    private SoulSkillState() {
    }

    /**
     * A fusion needs exactly two inscribed souls; with one or three, selected() returns the legacy
     * active soul.
     */
    public static boolean fusion(ItemStack blade) {
        return blade.m_41720_() instanceof ModularSlashBladeItem && SoulLegacyState.inscribed(blade).size() == 2;
    }

    public static SoulLegacyState.Legacy choose(Set<SoulLegacyState.Legacy> souls, int saved,
            SoulLegacyState.Legacy fallback) {
        // Index 0 is never a valid saved selection
        if (saved > 0 && saved < SoulLegacyState.Legacy.values().length)
            if (souls.contains(SoulLegacyState.Legacy.values()[saved]))
                return SoulLegacyState.Legacy.values()[saved];
        // Otherwise the legacy active soul wins if inscribed, then the lowest-ordinal inscribed
        // soul other than NONE, then NONE; a blade without a tag reads as saved 0 and lands here.
        return souls.contains(fallback) ? fallback
                : souls.stream().filter(s -> s != SoulLegacyState.Legacy.NONE).sorted().findFirst()
                        .orElse(SoulLegacyState.Legacy.NONE);
    }

    public static SoulLegacyState.Legacy selected(ItemStack blade) {
        if (!AwakenedBladeCombat.replacesLegacy() || !fusion(blade))
            return SoulLegacyState.active(blade);
        return choose(SoulLegacyState.inscribed(blade),
                blade.m_41782_() ? blade.m_41783_().m_128451_(SELECTED) : 0,
                SoulLegacyState.active(blade));
    }

    public static boolean allowsStyle(SoulLegacyState.Legacy soul, BladeStyle style) {
        // RAIKIRI and AKATSUKI fit any style, KYOUKA only IAIDO and SENBONZAKURA only RENGEKI; any
        // other soul, such as NONE, is refused.
        return switch (soul) {
            case RAIKIRI, AKATSUKI -> true;
            case KYOUKA -> style == BladeStyle.IAIDO;
            case SENBONZAKURA -> style == BladeStyle.RENGEKI;
            default -> false;
        };
    }

    public static boolean allowsStyle(ItemStack blade, SoulLegacyState.Legacy soul) {
        var style = StyleResolver.resolve(blade);
        // A custom combo must be playable and hold at least one action whose affinity is this
        // soul; RAIKIRI and AKATSUKI skip this and pass the switch above.
        if (style == BladeStyle.CUSTOM
                && (soul == SoulLegacyState.Legacy.KYOUKA || soul == SoulLegacyState.Legacy.SENBONZAKURA)) {
            var spec = CustomStyleSpec.decode(blade.m_41783_().m_128469_("blade_tetra_custom_style"));
            return ComboCompatibilityResolver.playable(spec) && spec.actions().stream()
                    .anyMatch(action -> SoulActionAffinity.soul(action) == soul);
        }
        return allowsStyle(soul, style);
    }

    public static boolean customLinked(ItemStack blade) {
        var souls = SoulLegacyState.inscribed(blade);
        return StyleResolver.resolve(blade) == BladeStyle.CUSTOM
                && souls.contains(SoulLegacyState.Legacy.KYOUKA)
                && souls.contains(SoulLegacyState.Legacy.SENBONZAKURA);
    }

    public static boolean enabled(ItemStack blade, SoulLegacyState.Legacy soul) {
        if (!SoulLegacyState.isActive(blade, soul))
            return false;
        if (!AwakenedBladeCombat.replacesLegacy())
            return true;
        // Style fit is checked before the fusion test, so even a single-soul blade can be disabled
        // here.
        if (StyleResolver.resolve(blade) == BladeStyle.CUSTOM && !allowsStyle(blade, soul))
            return false;
        if (!fusion(blade))
            return true;
        // On a fusion only the selected soul is enabled, and it must still fit the style.
        return selected(blade) == soul && allowsStyle(blade, soul);
    }

    public static boolean available(ItemStack blade, SoulLegacyState.Legacy soul) {
        if (!SoulLegacyState.isActive(blade, soul))
            return false;
        // A custom-linked blade ignores the selection, so KYOUKA and SENBONZAKURA can act at once
        // while the combo carries actions for each.
        return AwakenedBladeCombat.replacesLegacy() && customLinked(blade) ? allowsStyle(blade, soul)
                : enabled(blade, soul);
    }

    public static boolean acceptsAction(ItemStack blade, SoulLegacyState.Legacy soul, ResourceLocation action) {
        if (!available(blade, soul))
            return false;
        // Under a custom style an action reaches only the soul SoulActionAffinity maps it to;
        // other styles accept any action.
        return StyleResolver.resolve(blade) != BladeStyle.CUSTOM
                || SoulActionAffinity.soul(action) == soul;
    }

    public static BladeStyle requiredStyle(SoulLegacyState.Legacy soul) {
        // Every soul other than KYOUKA, including RAIKIRI, maps to RENGEKI.
        return soul == SoulLegacyState.Legacy.KYOUKA ? BladeStyle.IAIDO : BladeStyle.RENGEKI;
    }
}
