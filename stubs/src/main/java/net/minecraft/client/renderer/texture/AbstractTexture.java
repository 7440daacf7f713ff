// Stand-in for Minecraft's AbstractTexture: something the texture manager holds under an id.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Frees nothing; the game's releases the GL texture.
     */
    @Override public void close() {}
}
