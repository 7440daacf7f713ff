/*
 * Chooses each guard texel's colour by its radius relative to the profile outline from
 * ForgedGuardModel, so the paint and the mesh share one shape.
 */
package dev.velsario.client;

import dev.velsario.visual.MaterialAppearance;

/**
 * Paints the guard (u 52..76, v 58..82, centred on 64, 70, radius 11.4) within its profile's
 * outline: a lit rim, hammered plate, and the dark slot the tang passes through.
 */
final class ForgedGuardPainter {
    static int color(int base, MaterialTextureStyleEngine.Palette palette, float u, float v, MaterialAppearance.TsubaProfile profile) {
        double dx = (u - 64) / 11.4, dy = (v - 70) / 11.4;
        // An r of 1 lies on the outline at that angle; anything above it is outside the guard.
        double r = Math.hypot(dx, dy) / ForgedGuardModel.outline(profile, Math.atan2(dy, dx), AwakenedWeaponArt.Theme.NONE);
        if (r > 1) return palette.shadow();
        // The slot is about 1 unit wide and 3.4 units tall either side of the centre, and is
        // darkened halfway toward black.
        if (Math.abs(dx) < .09 && Math.abs(dy) < .3) return MaterialTextureStyleEngine.Palette.lerp(palette.shadow(), 0, .5F);
        if (r > .86) return dy < 0 ? palette.highlight() : palette.sample(.3F);
        float hammer = MaterialTextureStyleEngine.noise((int) (u * .7F), (int) (v * .7F), 17) - .5F;
        // hammer is the noise minus .5, which tips the plate toward the highlight or the shadow by
        // |hammer| times .3.
        return MaterialTextureStyleEngine.Palette.lerp(base, hammer > 0 ? palette.highlight() : palette.shadow(), Math.abs(hammer) * .3F);
    }

    private ForgedGuardPainter() {
    }
}
