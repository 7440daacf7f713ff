// Stand-in for Minecraft's GameRenderer: here only the shared shaders it hands out.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    /**
     * One fixed instance here; the game loads its shaders from resources.
     */
    private static final ShaderInstance POSITION_COLOR_TEX = new ShaderInstance("position_color_tex");

    /** The shader for vertices with position, colour and texture. */
    public static ShaderInstance m_172820_() { return POSITION_COLOR_TEX; }

    private final Camera mainCamera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() { return mainCamera; }
}
