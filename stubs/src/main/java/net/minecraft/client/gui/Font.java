// Stand-in for Minecraft's Font: every character is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;
    /** The line height as the blade studio reads it; the same 9. */
    public final int f_92713_ = f_92710_;

    /** width (Component) */
    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    /** width (FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        int[] width = {0};
        text.m_13731_((index, style, codePoint) -> { width[0] += 6; return true; });
        return width[0];
    }

    /** width */
    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * 6; }

    /** split: wraps at spaces so no line is wider than the width. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, width / 6);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.forText(line.toString(), text.m_7383_()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.forText(line.toString(), text.m_7383_()));
        }
        return lines;
    }
}
