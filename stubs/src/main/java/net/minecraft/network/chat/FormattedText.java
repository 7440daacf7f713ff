// Stand-in for Minecraft's FormattedText: text that can be read out (here without styles).
package net.minecraft.network.chat;

import java.util.List;

public interface FormattedText {
    /** EMPTY */
    FormattedText f_130760_ = () -> "";

    String getString();

    /** of */
    static FormattedText m_130775_(String text) { return () -> text; }

    /** composite */
    static FormattedText m_130768_(List<? extends FormattedText> parts) {
        List<FormattedText> copy = List.copyOf(parts);
        return () -> String.join("", copy.stream().map(FormattedText::getString).toList());
    }
}
