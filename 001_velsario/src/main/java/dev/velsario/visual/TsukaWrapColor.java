/*
 * Maps sixteen dye names to fixed RGB cord colours, looked up by exact name through dye only.
 */
package dev.velsario.visual;

import java.util.Map;

/**
 * The cord colours a grip can be dyed, by dye name, as MaterialAppearance.tsukaWrapColor gives it.
 */
public final class TsukaWrapColor {
    /** Silk tones, a little muted against the plain dye colours. */
    private static final Map<String, Integer> CORDS = Map.ofEntries(
            Map.entry("white", 0xE6E2D8), Map.entry("light_gray", 0xA7A49C), Map.entry("gray", 0x5B5957),
            Map.entry("black", 0x1C1A1D), Map.entry("brown", 0x6B4429), Map.entry("red", 0x9E2A2B),
            Map.entry("orange", 0xC9682A), Map.entry("yellow", 0xD9B545), Map.entry("lime", 0x88B03C),
            Map.entry("green", 0x4C6B2E), Map.entry("cyan", 0x2F8183), Map.entry("light_blue", 0x6FA8CF),
            Map.entry("blue", 0x2E3F86), Map.entry("purple", 0x6A3A8C), Map.entry("magenta", 0xB04C9E),
            Map.entry("pink", 0xDB8FA8));

    private TsukaWrapColor() {
    }

    /** The cord's RGB, or -1 for an undyed or unknown name: the cord keeps its material's colour. */
    public static int dye(String color) {
        // Names must match exactly: "red" gives 0x9E2A2B, but "Red" or "red_dye" find nothing and
        // give -1.
        return CORDS.getOrDefault(color, -1);
    }
}
