// Stand-in for blaze3d's VertexConsumer: it takes whole vertices (here buffers only count them);
// the chained calls gather one vertex and hand it on at endVertex.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex: one whole vertex (position, colour, uv, overlay, light, normal). */
    void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                 int overlay, int light, float nx, float ny, float nz);

    /** vertex(matrix, x, y, z): starts a vertex at the transformed position; the calls chained on
     * the result fill in its other parts, and endVertex hands it to this consumer whole. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f p = matrix.transform(new Vector4f(x, y, z, 1f));
        // Minecraft's vertex(matrix, ...) writes the position into this consumer and returns it;
        // here a separate Pending holds it, so the other parts count only when chained on this
        // result.
        return new Pending(this, p.x, p.y, p.z);
    }

    /** color (0-255); the parts below change nothing outside a vertex begun by m_252986_. */
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    /** color (0-1) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }
    /** uv */
    default VertexConsumer m_7421_(float u, float v) { return this; }
    /** overlayCoords (packed) */
    default VertexConsumer m_86008_(int overlay) { return this; }
    /** uv2 (packed light) */
    default VertexConsumer m_85969_(int light) { return this; }
    /** normal(matrix, x, y, z): the normal transformed by the matrix. */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) { return this; }
    /** endVertex */
    default void m_5752_() {}

    /** A vertex being filled in; white and opaque until told otherwise. */
    final class Pending implements VertexConsumer {
        private final VertexConsumer target;
        private final float x, y, z;
        private float r = 1f, g = 1f, b = 1f, a = 1f, u, v, nx, ny, nz;
        private int overlay, light;

        Pending(VertexConsumer target, float x, float y, float z) {
            this.target = target;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u,
                                      float v, int overlay, int light, float nx, float ny, float nz) {
            target.m_5954_(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz);
        }

        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
            this.r = r / 255f;
            this.g = g / 255f;
            this.b = b / 255f;
            this.a = a / 255f;
            return this;
        }

        @Override public VertexConsumer m_7421_(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override public VertexConsumer m_86008_(int overlay) { this.overlay = overlay; return this; }
        @Override public VertexConsumer m_85969_(int light) { this.light = light; return this; }

        @Override public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
            Vector3f n = matrix.transform(new Vector3f(x, y, z));
            nx = n.x;
            ny = n.y;
            nz = n.z;
            return this;
        }

        @Override public void m_5752_() { target.m_5954_(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz); }
    }
}
