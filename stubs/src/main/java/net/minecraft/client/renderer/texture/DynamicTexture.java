// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    /**
     * Uploads nothing, where the game's uploads the image.
     */
    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    /** The image, or null once closed. */
    public NativeImage pixels() { return pixels; }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
