/*
 * Builds corner sets for a billboard square or an eye-facing strip and hands them to uvQuad.
 * uvQuad turns the tile and soul into an atlas rectangle and emits the quad through
 * VfxPrimitives.texturedQuad, so every shape shares one UV rule.
 */
package dev.velsario.client.vfx.render;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Quads mapped onto one tile of a soul's effect atlas, which the caller has bound. An atlas is
 * four 256-pixel cells wide and ROWS cells tall; tile t sits at column t % 4, row t / 4, and its
 * UVs are inset by one texel so neighbouring tiles never bleed in. Colour is white.
 */
public final class AwakenedAtlasBatch {
    /** Rows of cells per soul 1..4: Akatsuki's tiles run to 23, the others fit in four rows. */
    private static final int[] ROWS = {6, 4, 4, 4};

    private AwakenedAtlasBatch() {
    }

    /** A square of edge size centred at at, facing the eye, turned by rotation radians in the view plane. */
    public static void billboardTile(BufferBuilder buffer, Matrix4f matrix, Vec3 eye, Vec3 at, double size,
                                     int tile, int soul, float alpha, float rotation) {
        // When the eye sits on the point itself, the square falls back to facing +Z.
        Vec3 normal = eye.m_82546_(at);
        if (normal.m_82556_() < 1.0E-6) normal = new Vec3(0, 0, 1);
        normal = normal.m_82541_();
        Vec3 right = new Vec3(0, 1, 0).m_82537_(normal);
        // Looking straight up or down, world up gives no right vector; +X stands in.
        if (right.m_82556_() < 1.0E-6) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        // right and up are unit vectors perpendicular to each other and to the view direction.
        Vec3 up = normal.m_82537_(right).m_82541_();
        // Rotating the half-size axes by the angle turns the square in the view plane. At rotation
        // 0, x equals right × size/2 and y equals up × size/2.
        double cos = Math.cos(rotation) * size * 0.5, sin = Math.sin(rotation) * size * 0.5;
        Vec3 x = right.m_82490_(cos).m_82549_(up.m_82490_(sin));
        Vec3 y = up.m_82490_(cos).m_82546_(right.m_82490_(sin));
        // The corners go top-left, bottom-left, bottom-right, top-right, which matches
        // texturedQuad's UV order.
        uvQuad(buffer, matrix, at.m_82546_(x).m_82549_(y), at.m_82546_(x).m_82546_(y),
                at.m_82549_(x).m_82546_(y), at.m_82549_(x).m_82549_(y), tile, soul, alpha);
    }

    /** A strip from a to b, width to each side, turned about its own axis to face the eye. */
    public static void segment(BufferBuilder buffer, Matrix4f matrix, Vec3 eye, Vec3 a, Vec3 b, double width,
                               int tile, int soul, float alpha) {
        // The side vector is the cross product of the strip's direction with the direction to the
        // eye. It vanishes for a zero-length strip or when the eye lies on its line, and then
        // nothing is drawn.
        Vec3 side = b.m_82546_(a).m_82537_(eye.m_82546_(a));
        if (side.m_82556_() < 1.0E-9) return;
        side = side.m_82541_().m_82490_(width);
        uvQuad(buffer, matrix, a.m_82549_(side), a.m_82546_(side), b.m_82546_(side), b.m_82549_(side),
                tile, soul, alpha);
    }

    /** The given corners, in texturedQuad's order, mapped onto the tile. */
    public static void uvQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                              int tile, int soul, float alpha) {
        // Souls outside 1..4 are clamped, so soul 0 uses soul 1's six rows.
        int rows = ROWS[Math.max(1, Math.min(4, soul)) - 1];
        int column = tile % 4, row = tile / 4;
        float u0 = (column * 256 + 1) / 1024F, u1 = (column * 256 + 255) / 1024F;
        // For tile 5 with soul 2, the column is 1 and the row is 1. U runs from 257/1024 to
        // 511/1024, and with four rows V takes the same values.
        float v0 = (row * 256 + 1) / (rows * 256F), v1 = (row * 256 + 255) / (rows * 256F);
        VfxPrimitives.texturedQuad(buffer, matrix, a, b, c, d, u0, v0, u1, v1, alpha, 0xFFFFFF);
    }
}
