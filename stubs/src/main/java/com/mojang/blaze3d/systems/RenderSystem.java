// Stand-in for blaze3d's RenderSystem: no drawing happens; it keeps the state the callers set
// (shader, textures, colour, blend, cull, depth mask) and the projection matrix.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Map<Integer, ResourceLocation> TEXTURES = new HashMap<>();
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};
    private static Supplier<ShaderInstance> shader;
    private static boolean blend;
    private static boolean cull = true;
    private static boolean depthMask = true;

    private RenderSystem() {}

    public static Matrix4f getProjectionMatrix() { return PROJECTION; }

    /**
     * The supplier is only stored here; Minecraft calls it at once and keeps the shader.
     */
    public static void setShader(Supplier<ShaderInstance> value) { shader = value; }
    public static void setShaderTexture(int unit, ResourceLocation texture) { TEXTURES.put(unit, texture); }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Empty here; Minecraft sets SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ZERO.
     */
    public static void defaultBlendFunc() {}

    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static boolean culling() { return cull; }

    public static void depthMask(boolean value) { depthMask = value; }
}
