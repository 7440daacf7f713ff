/*
 * Lists the blade styles and derives each style's translation key from its constant name.
 */
package dev.velsario.combat;

import java.util.Locale;

/** The fighting styles a blade's combo root gives it; `name()` is what exports write. */
public enum BladeStyle {
    STANDARD, RENGEKI, IAIDO, DANGAKU, CUSTOM;

    public String getTranslationKey() {
        // IAIDO gives "style.blade_tetra.iaido". Locale.ROOT keeps the lowercasing the same
        // whatever the system locale is.
        return "style.blade_tetra." + name().toLowerCase(Locale.ROOT);
    }
}
