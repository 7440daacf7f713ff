/*
 * Turns a material key and category into a style, and a source shade and logical position into an
 * RGB colour. paint() adds a small pattern offset to the shade, and sample() maps the result onto
 * the three tones. Known material keys take a fixed style; other materials fall back to their
 * category's style, then to PLAIN. noise() supplies the per-cell jitter for the hammered, crystal
 * and bone patterns, so the same cell and seed always give the same colour.
 */
package dev.velsario.client;

import java.util.Map;

/**
 * The look of a material on a weapon texture: a three-tone palette and a surface pattern, chosen
 * by the modular-tool material's key or, for materials it does not know, by the category.
 */
final class MaterialTextureStyleEngine {
    enum SurfacePattern { POLISHED_METAL, HAMMERED_METAL, CRYSTAL, BONE, SCALES, LACQUER }

    /** Shadow, mid-tone and highlight, as 0xRRGGBB. */
    record Palette(int shadow, int mid, int highlight) {
        /** 0 gives the shadow, 0.5 the mid-tone, 1 the highlight; values outside are clamped. */
        int sample(float t) {
            t = Math.max(0F, Math.min(1F, t));
            // Two linear halves: sample(.25F) lies midway between shadow and mid-tone,
            // sample(.75F) midway between mid-tone and highlight.
            return t < .5F ? lerp(shadow, mid, t * 2F) : lerp(mid, highlight, (t - .5F) * 2F);
        }

        /** Per-channel blend of two RGB colours, t clamped to 0..1; lerp(0x000000, 0xFFFFFF, .5F) is 0x7F7F7F. */
        static int lerp(int a, int b, float t) {
            t = Math.max(0F, Math.min(1F, t));
            // The cast truncates, so the midpoint of 0x00 and 0xFF comes out as 0x7F (127.5 down
            // to 127).
            int r = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * t);
            int g = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * t);
            int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
            return r << 16 | g << 8 | bl;
        }
    }

    /** A palette, its pattern, and a seed that shifts the pattern so neighbouring parts differ. */
    record MaterialStyle(Palette palette, SurfacePattern pattern, int seed) {
        /**
         * The colour of a texel whose source shade is given (0 dark, 1 light), at logical u, v:
         * the shade picks the tone, and the pattern moves it a little.
         */
        int paint(float shade, float u, float v) {
            float t = shade + switch (pattern) {
                case POLISHED_METAL -> (float) Math.sin(v * .9F + seed) * .05F + (float) Math.sin(u * 5.1F) * .02F;
                // Each two-unit cell shares one noise value, so the tone shifts in flat patches by
                // up to .09 either way.
                case HAMMERED_METAL -> (noise((int) (u / 2F), (int) (v / 2F), seed) - .5F) * .18F;
                // Cells are cut along the diagonals u + v and u − v, giving slanted facets that
                // shift the tone by up to .2 either way.
                case CRYSTAL -> (noise((int) ((u + v) / 3F), (int) ((u - v) / 3F), seed) - .5F) * .4F;
                // Cells whose noise is above .93 drop by .3 as dark flecks; the rest get a gentle
                // wave along u.
                case BONE -> noise((int) u, (int) v, seed) > .93F ? -.3F : (float) Math.sin(u * .4F + seed) * .04F;
                // A 4-unit grid of arcs: texels within 2.2 of each cell's top-centre point (2, 0)
                // lighten, the rest darken.
                case SCALES -> Math.hypot(u % 4F - 2F, v % 4F) < 2.2 ? .1F : -.06F;
                case LACQUER -> 0F;
            };
            return palette.sample(t);
        }
    }

    private static final Map<String, MaterialStyle> MATERIALS = Map.of(
            "iron", new MaterialStyle(new Palette(0x34383F, 0x9AA0A8, 0xE8ECF0), SurfacePattern.POLISHED_METAL, 0),
            "named_blade_ingot", new MaterialStyle(new Palette(0x2E2A2C, 0x8C8682, 0xE9E1D6), SurfacePattern.HAMMERED_METAL, 3),
            "amethyst", new MaterialStyle(new Palette(0x3A2456, 0x9A6CC8, 0xE6CCFF), SurfacePattern.CRYSTAL, 5),
            "proudsoul_sphere", new MaterialStyle(new Palette(0x2C3F57, 0x7FB6E8, 0xEAF6FF), SurfacePattern.CRYSTAL, 7),
            "bone", new MaterialStyle(new Palette(0x8E8573, 0xD3CBB6, 0xF6F1E3), SurfacePattern.BONE, 11),
            "salted_fish", new MaterialStyle(new Palette(0x4E4033, 0xA8926F, 0xE7D6B0), SurfacePattern.SCALES, 13));

    private static final Map<String, MaterialStyle> CATEGORIES = Map.of(
            "metal", new MaterialStyle(new Palette(0x303236, 0x8E9196, 0xDCDFE3), SurfacePattern.HAMMERED_METAL, 1),
            "gem", new MaterialStyle(new Palette(0x24384A, 0x6E9CC0, 0xDDEFFF), SurfacePattern.CRYSTAL, 2),
            "wood", new MaterialStyle(new Palette(0x3B2818, 0x7D5A37, 0xC29A68), SurfacePattern.LACQUER, 4));

    /** Unknown materials of unknown categories: plain grey steel. */
    static final MaterialStyle PLAIN = new MaterialStyle(new Palette(0x2F2F31, 0x8A8A8C, 0xDADADC), SurfacePattern.POLISHED_METAL, 0);
    /** The grip's cord when no material or dye says otherwise: black silk. */
    static final MaterialStyle CORD = new MaterialStyle(new Palette(0x0E0E12, 0x2A2A33, 0x5D5E6E), SurfacePattern.LACQUER, 0);

    static MaterialStyle of(String material, String category) {
        MaterialStyle style = MATERIALS.get(material);
        // A key listed in MATERIALS wins over its category; a key missing there falls to its
        // category's style, and to PLAIN when the category is also unknown.
        if (style == null) style = CATEGORIES.getOrDefault(category, PLAIN);
        return style;
    }

    /** A steady hash of a cell to 0..1. */
    static float noise(int x, int y, int seed) {
        // The products wrap on overflow, which mixes the bits; the low 16 bits of the final
        // xor-shift, divided by 65535, land in 0..1.
        int h = x * 374761393 + y * 668265263 + seed * 982451653;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535F;
    }

    private MaterialTextureStyleEngine() {
    }
}
