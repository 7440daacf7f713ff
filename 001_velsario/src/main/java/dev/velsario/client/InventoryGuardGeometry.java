package dev.velsario.client;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;

/**
 * Regions of the inventory icon's texture, in the 128-unit layout its UVs map onto: the guard
 * lies between the grip (u 1..47) and the fittings (u 80..96).
 */
final class InventoryGuardGeometry {
    private InventoryGuardGeometry() {
    }

    static boolean isGuard(Face face) {
        return inside(face, 47, 56, 80, 84);
    }

    /** Every UV of the face, scaled to 128 units, lies inside the rectangle; a face without UVs doesn't. */
    static boolean inside(Face face, int u0, int v0, int u1, int v1) {
        if (face.textureCoordinates == null || face.textureCoordinates.length == 0) return false;
        for (TextureCoordinate uv : face.textureCoordinates) {
            float u = uv.u * 128F, v = uv.v * 128F;
            if (u < u0 || u > u1 || v < v0 || v > v1) return false;
        }
        return true;
    }
}
