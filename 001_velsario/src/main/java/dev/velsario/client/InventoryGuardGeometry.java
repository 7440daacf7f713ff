/*
 * Classifies faces by UV rectangle. inside tests whether every texture coordinate, scaled to 128
 * units, lies in a given box, and isGuard applies it to the guard's box.
 */
package dev.velsario.client;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;

/**
 * Tells the parts of a modular blade model apart by where their faces sample the standard
 * texture, in its 128-unit layout: steel u 0..64 v 0..32, saya below it, grip, guard and fittings
 * side by side under that.
 */
final class InventoryGuardGeometry {
    /** The guard is painted in u 52..76, v 58..82. */
    static boolean isGuard(Face face) {
        return inside(face, 52, 58, 76, 82);
    }

    /** True when every UV of the face lies in the rectangle, bounds included; untextured faces never do. */
    static boolean inside(Face face, int u0, int v0, int u1, int v1) {
        if (face.textureCoordinates == null || face.textureCoordinates.length == 0) return false;
        for (TextureCoordinate uv : face.textureCoordinates) {
            if (uv == null) return false;
            // The UVs are fractions of the texture, so 0.5 becomes 64 in the layout.
            float u = uv.u * 128F, v = uv.v * 128F;
            // The bounds are inclusive, so a face touching u 52 still counts; faces on a shared
            // edge can match two neighbouring rectangles.
            if (u < u0 || u > u1 || v < v0 || v > v1) return false;
        }
        return true;
    }

    private InventoryGuardGeometry() {
    }
}
