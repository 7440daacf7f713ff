/*
 * Writes each quad as four vertices, in the order the format expects, into the caller's
 * BufferBuilder. The only conversions are alpha from a float to a byte and the RGB value split
 * into channels.
 */
package dev.velsario.client.vfx.render;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Quads for a batch already begun in QUADS mode with the position-texture-colour format. The
 * positions are camera-relative: the caller's matrix carries the translation by minus the eye.
 */
public final class VfxPrimitives {
    private VfxPrimitives() {
    }

    /**
     * Corners a, b, c, d take the UVs (u0,v0), (u0,v1), (u1,v1), (u1,v0): with a at the top left
     * and going round anticlockwise, the rectangle maps upright. d equal to c draws a triangle,
     * and equal UVs sample one texel for a solid colour. No budget is checked here.
     */
    public static void texturedQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                    float u0, float v0, float u1, float v1, float alpha, int rgb) {
        // 0xFFFFFF unpacks to 255, 255, 255, so the texture's own colour shows through untinted.
        int red = rgb >> 16 & 255, green = rgb >> 8 & 255, blue = rgb & 255;
        // Alpha is clamped to 0..1 before scaling, so 1.5 gives 255. 0.5 gives 127.5, which rounds
        // to 128.
        int opacity = Math.round(Mth.m_14036_(alpha, 0F, 1F) * 255F);
        vertex(buffer, matrix, a, u0, v0, red, green, blue, opacity);
        vertex(buffer, matrix, b, u0, v1, red, green, blue, opacity);
        vertex(buffer, matrix, c, u1, v1, red, green, blue, opacity);
        vertex(buffer, matrix, d, u1, v0, red, green, blue, opacity);
    }

    private static void vertex(BufferBuilder buffer, Matrix4f matrix, Vec3 at, float u, float v,
                               int red, int green, int blue, int alpha) {
        // Position, then UV, then colour must follow the order of the format's elements, or the
        // buffer's data will not line up.
        buffer.m_252986_(matrix, (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_)
                .m_7421_(u, v).m_6122_(red, green, blue, alpha).m_5752_();
    }
}
