// Stand-in for Minecraft's FormattedCharSequence: styled code points handed to a sink.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** accept */
    boolean m_13731_(FormattedCharSink sink);

    static FormattedCharSequence forText(String text, Style style) {
        return sink -> {
            int index = 0;
            for (int cp : text.codePoints().toArray()) if (!sink.m_6411_(index++, style, cp)) return false;
            return true;
        };
    }
}
