/*
 * Two colour modifiers for the grip and its fittings; each takes the colour already painted and
 * returns a tinted one.
 */
package dev.velsario.client;

/**
 * Small finishing details painted over a part that is already coloured.
 */
final class ComponentDetailPainter {
    /**
     * The wrap laid under the cord ("" for none) tints the grip: leather browns it, silk gives it
     * a sheen along its length, and any other wrap blends in a tone of the wrap's own palette.
     */
    static int wrap(int color, MaterialTextureStyleEngine.MaterialStyle style, String wrap, float u, float v) {
        if (wrap.isEmpty()) return color;
        return switch (wrap) {
            case "leather" -> MaterialTextureStyleEngine.Palette.lerp(color, 0x5A3A22, .35F);
            // The sheen is positive only for v between 59 and 81 and peaks at v 70 with an 18
            // percent blend toward white.
            case "silk" -> MaterialTextureStyleEngine.Palette.lerp(color, 0xFFFFFF, (float) Math.max(0, Math.sin((v - 59F) / 22F * Math.PI)) * .18F);
            // The wrap name's hash seeds the noise, so a given wrap always gets the same pattern.
            default -> MaterialTextureStyleEngine.Palette.lerp(color, style.palette().sample(MaterialTextureStyleEngine.noise(
                    (int) u, (int) v, wrap.hashCode())), .2F);
        };
    }

    /**
     * A metal fitting over local p, w in 0..1: a bevelled rim lit along the top edge, darker along
     * the bottom, the face in between kept.
     */
    static int fitting(int color, MaterialTextureStyleEngine.Palette palette, float p, float w) {
        // Distance to the nearest side of the unit square: p .5 and w .05 give .05, which falls in
        // the rim, and because w is below .5 it takes the highlight.
        float edge = Math.min(Math.min(p, 1F - p), Math.min(w, 1F - w));
        if (edge < .08F) return w < .5F ? palette.highlight() : palette.shadow();
        // A second band, out to .16, blends halfway toward the palette's .75 sample.
        if (edge < .16F) return MaterialTextureStyleEngine.Palette.lerp(color, palette.sample(.75F), .5F);
        return color;
    }

    private ComponentDetailPainter() {
    }
}
