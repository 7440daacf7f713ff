// Stand-in for Minecraft's FormattedCharSequence: styled code points handed to a sink.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** accept */
    boolean m_13731_(FormattedCharSink sink);
}
