// Stand-in for Minecraft's StringSplitter: measures and wraps text by a width per code point.
package net.minecraft.client;

public class StringSplitter {
    private final WidthProvider widths;

    public StringSplitter(WidthProvider widths) { this.widths = widths; }

    /** splitLines: wraps at spaces (and at each newline) so no line is wider than the width. */
    public java.util.List<net.minecraft.network.chat.FormattedText> m_92414_(net.minecraft.network.chat.FormattedText text, int width,
                                                                          net.minecraft.network.chat.Style style) {
        java.util.List<net.minecraft.network.chat.FormattedText> lines = new java.util.ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                // Styles are dropped and an over-wide word stays whole here, while Minecraft keeps
                // styles and breaks such words.
                if (line.length() > 0 && width(line + " " + word) > width) {
                    lines.add(net.minecraft.network.chat.FormattedText.m_130775_(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(net.minecraft.network.chat.FormattedText.m_130775_(line.toString()));
        }
        return lines;
    }

    private float width(String text) {
        float total = 0;
        for (int cp : text.codePoints().toArray()) total += widths.width(cp);
        return total;
    }

    @FunctionalInterface
    public interface WidthProvider {
        float width(int codePoint);
    }
}
