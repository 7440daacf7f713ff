/*
 * Bakes a flat mesh into a square image in two passes. The first pass takes the bounding box of
 * every vertex to choose the plate's plane and the scale. The second pass projects each face into
 * pixel space, splits it into a triangle fan and rasterises each triangle through fill. The
 * returned image belongs to the caller.
 */
package dev.velsario.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;

/**
 * Draws a flat backplate mesh into a square image: the faces are laid on the plane of their two
 * widest axes, fitted centred into the square with a 6% margin, and filled from the atlas at
 * their interpolated UVs (nearest texel). Pixels no face covers stay transparent.
 */
final class NamedBackplateProjection {
    /**
     * Throws IOException when the mesh is empty or flat in either image axis. A face without UVs,
     * or with fewer than three points, is skipped.
     */
    static NativeImage bake(List<Face> faces, NativeImage atlas, int size) throws IOException {
        float[] min = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
        float[] max = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        // A box over all faces, including faces skipped later, sets the frame, so those faces
        // still affect the scale.
        for (Face face : faces) for (Vertex v : face.vertices) {
            float[] p = {v.x, v.y, v.z};
            for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], p[i]); max[i] = Math.max(max[i], p[i]); }
        }
        // The thinnest axis is the plate's normal; the other two become x and y, in axis order.
        int thin = 0;
        for (int i = 1; i < 3; i++) if (max[i] - min[i] < max[thin] - min[thin]) thin = i;
        // The two remaining axes keep their order. Thin 0 maps to (y, z), thin 1 to (x, z) and
        // thin 2 to (x, y).
        int ax = thin == 0 ? 1 : 0, ay = thin == 2 ? 1 : 2;
        float width = max[ax] - min[ax], height = max[ay] - min[ay];
        // With no vertices, min stays at +infinity and max at -infinity, so the width is negative
        // and this check rejects it. The negated comparisons also catch NaN.
        if (!(width > 0) || !(height > 0) || !Float.isFinite(width + height)) throw new IOException("Degenerate backplate mesh");
        // The longer side fills 88% of the square, which leaves 6% on each side. For size 64,
        // width 2 and height 1: scale is 28.16, left is 3.84 and top is 17.92.
        float scale = size * .88F / Math.max(width, height);
        float left = (size - width * scale) / 2F, top = (size - height * scale) / 2F;
        NativeImage image = new NativeImage(size, size, true);
        for (Face face : faces) {
            if (face.textureCoordinates == null || face.vertices.length < 3) continue;
            float[][] p = new float[face.vertices.length][];
            for (int i = 0; i < p.length; i++) {
                float[] c = {face.vertices[i].x, face.vertices[i].y, face.vertices[i].z};
                // Image rows run downward, so the up axis is flipped.
                p[i] = new float[]{left + (c[ax] - min[ax]) * scale, top + (max[ay] - c[ay]) * scale};
            }
            // A polygon is fanned from its first point, so a quad (0,1,2,3) becomes triangles
            // (0,1,2) and (0,2,3). This covers the polygon only when it is convex.
            for (int i = 1; i + 1 < p.length; i++) fill(image, atlas, p[0], p[i], p[i + 1],
                    face.textureCoordinates[0], face.textureCoordinates[i], face.textureCoordinates[i + 1]);
        }
        return image;
    }

    private static void fill(NativeImage image, NativeImage atlas, float[] a, float[] b, float[] c,
                             TextureCoordinate ta, TextureCoordinate tb, TextureCoordinate tc) {
        // Triangles missing a UV, or with under 1e-6 square pixels of signed area, draw nothing.
        // This also keeps the division below away from zero.
        if (ta == null || tb == null || tc == null) return;
        float area = (b[0] - a[0]) * (c[1] - a[1]) - (c[0] - a[0]) * (b[1] - a[1]);
        if (Math.abs(area) < 1.0e-6F) return;
        // The triangle's pixel bounding box is clamped to the image, so points outside the square
        // are cut off, not wrapped.
        int x0 = Math.max(0, (int) Math.floor(Math.min(a[0], Math.min(b[0], c[0])))), x1 = Math.min(image.m_84982_() - 1, (int) Math.ceil(Math.max(a[0], Math.max(b[0], c[0]))));
        int y0 = Math.max(0, (int) Math.floor(Math.min(a[1], Math.min(b[1], c[1])))), y1 = Math.min(image.m_85084_() - 1, (int) Math.ceil(Math.max(a[1], Math.max(b[1], c[1]))));
        for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) {
            float px = x + .5F, py = y + .5F;
            // These are barycentric weights measured at each pixel centre. Dividing by the signed
            // area makes them positive inside for either winding, so both clockwise and
            // anticlockwise faces fill.
            float wa = ((b[0] - px) * (c[1] - py) - (c[0] - px) * (b[1] - py)) / area;
            float wb = ((c[0] - px) * (a[1] - py) - (a[0] - px) * (c[1] - py)) / area;
            float wc = 1F - wa - wb;
            if (wa < 0 || wb < 0 || wc < 0) continue;
            float u = wa * ta.u + wb * tb.u + wc * tc.u, v = wa * ta.v + wb * tb.v + wc * tc.v;
            // UV 1.0 would land one texel past the edge, so the index is clamped back to width -
            // 1. Negative values clamp to 0.
            int sx = Math.min(atlas.m_84982_() - 1, Math.max(0, (int) (u * atlas.m_84982_())));
            int sy = Math.min(atlas.m_85084_() - 1, Math.max(0, (int) (v * atlas.m_85084_())));
            image.m_84988_(x, y, atlas.m_84985_(sx, sy));
        }
    }

    private NamedBackplateProjection() {
    }
}
