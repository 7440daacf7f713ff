/*
 * Computes one grip texel at a time: the manager passes the texel's source shade, its logical u, v
 * and its pixel x, y, and gets back an RGB colour from the fittings style, the ray-skin palette or
 * the cord palette. The grip is split along its length into collars and wrap. Along u the wrap
 * repeats a diamond pattern whose period and window size come from the profile.
 */
package dev.velsario.client;

import dev.velsario.visual.MaterialAppearance;

/**
 * Paints the grip (u 1..47, v 59..81 of the 128-unit layout): metal collars at both ends, and
 * between them the cord crossing over the ray skin, leaving diamond windows. The profile sets the
 * winding: twisted (hineri) shades each crossing's two cords apart, one-handed (katate) winds a
 * longer pitch, pinched (tsumami) narrows the windows.
 */
final class MaterialTextureComponentPainter {
    /** The ray skin that shows through the windows. */
    private static final MaterialTextureStyleEngine.Palette SKIN = new MaterialTextureStyleEngine.Palette(0xA9A396, 0xDCD6C6, 0xF7F3E8);

    /**
     * shade is the source texel's shade (0 dark, 1 light); dye is the cord's RGB or -1, which
     * keeps the wrap material's colour.
     */
    static int applyTsukaProfile(MaterialTextureStyleEngine.MaterialStyle wrap, MaterialTextureStyleEngine.MaterialStyle fittings,
                                 float shade, float u, float v, int x, int y, MaterialAppearance.TsukaProfile profile, int dye) {
        // p runs 0..1 along the grip and w 0..1 across it; the collars take u below about 4.2 or
        // above about 43.8, and texels left of u 1 give a negative p, which also counts as collar.
        float p = (u - 1F) / 46F, w = (v - 59F) / 22F;
        if (p < .07F || p > .93F) return fittings.paint(shade * .6F + .3F - Math.abs(w - .5F) * .3F, u, v);
        float pitch = profile == MaterialAppearance.TsukaProfile.KATATE ? 6F : 4.5F;
        // phase is the position within one pitch, 0..1; with the 4.5-unit pitch, u 10 gives 1 /
        // 4.5 ≈ .22.
        float phase = positiveModulo(u, pitch) / pitch;
        // diamond is 0 at the window centre (phase .5, w .5) and grows by the sum of both offsets,
        // so equal values form a diamond outline.
        float diamond = Math.abs(phase - .5F) * 2F + Math.abs(w - .5F) * 2F;
        float window = profile == MaterialAppearance.TsukaProfile.TSUMAMI ? .45F : .7F;
        // Below 90% of the window the skin always shows. In the band up to the window edge it
        // shows only on the x+y checkerboard, which dithers the window's rim.
        if (diamond < window * .9F || diamond < window && (x + y) % 2 == 0) return SKIN.sample(shade * .5F + .35F - diamond * .3F);
        MaterialTextureStyleEngine.Palette cord = dye < 0 ? wrap.palette()
                : new MaterialTextureStyleEngine.Palette(MaterialTextureStyleEngine.Palette.lerp(dye, 0, .65F), dye,
                MaterialTextureStyleEngine.Palette.lerp(dye, 0xFFFFFF, .45F));
        // Offsetting u by the distance from the centre line slants the test, so half of each pitch
        // reads as the rising cord and half as the falling one.
        boolean rising = positiveModulo(u + (w - .5F) * pitch, pitch) < pitch * .5F;
        float tone = shade * .5F + (rising ? .42F : .22F);
        // HINERI lifts by .12 the cord whose direction matches the half of the pitch, so a
        // crossing's two cords get different tones.
        if (profile == MaterialAppearance.TsukaProfile.HINERI && rising == phase < .5F) tone += .12F;
        return cord.sample(tone - Math.abs(w - .5F) * .25F);
    }

    /** value mod modulus, never negative for a positive modulus: positiveModulo(-1, 3.2F) is 2.2. */
    static float positiveModulo(float value, float modulus) {
        float r = value % modulus;
        return r < 0 ? r + modulus : r;
    }

    private MaterialTextureComponentPainter() {
    }
}
