/*
 * Converts texture u, v into coordinates along and across the blade; points outside the layout's
 * rectangle give NONE.
 */
package dev.velsario.client;

/**
 * Maps a point of a weapon texture, in the 128-unit layout, onto the steel: bladeX runs 0..64
 * along the blade from the tip, bladeY 0..32 across it from the spine to the edge.
 */
final class BladeCoordinateMap {
    record Coordinates(boolean valid, float bladeX, float bladeY) {
        static final Coordinates NONE = new Coordinates(false, 0F, 0F);
    }

    static Coordinates map(MaterialTextureManager.TextureLayout layout, float u, float v) {
        // Lower bounds are included and upper ones excluded, so u equal to u1 is already outside.
        if (u < layout.u0() || u >= layout.u1() || v < layout.v0() || v >= layout.v1()) return Coordinates.NONE;
        // Linear scaling: with u0 0 and u1 32, u 16 maps to bladeX 32.
        return new Coordinates(true, (u - layout.u0()) * 64F / (layout.u1() - layout.u0()),
                (v - layout.v0()) * 32F / (layout.v1() - layout.v0()));
    }

    private BladeCoordinateMap() {
    }
}
