// Stand-in for blaze3d's VertexConsumer: here it only counts vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** vertex: one whole vertex (position, colour, uv, overlay, light, normal). */
    void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                 int overlay, int light, float nx, float ny, float nz);
}
