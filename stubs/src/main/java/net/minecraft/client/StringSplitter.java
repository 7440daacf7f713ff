// Stand-in for Minecraft's StringSplitter: measures text by a width per code point (the
// wrapping member its caller uses waits for FormattedText).
package net.minecraft.client;

public class StringSplitter {
    private final WidthProvider widths;

    public StringSplitter(WidthProvider widths) { this.widths = widths; }

    @FunctionalInterface
    public interface WidthProvider {
        float width(int codePoint);
    }
}
