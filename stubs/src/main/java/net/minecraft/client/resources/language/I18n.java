// Stand-in for Minecraft's I18n: the client's translations.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {}

    /** get */
    public static String m_118938_(String key, Object... args) {
        String format = Language.m_128107_().m_118919_(key);
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            // The game's puts a format-error prefix before this text.
            return format;
        }
    }

    /** exists */
    public static boolean m_118936_(String key) { return Language.m_128107_().m_6722_(key); }
}
