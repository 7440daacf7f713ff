// Stand-in for Minecraft's RenderStateShard: named render states (nothing is set up here).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final ShaderStateShard f_173101_ = new ShaderStateShard("entity_translucent_emissive");
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent");
    protected static final CullStateShard f_110110_ = new CullStateShard("no_cull");
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard("lightmap");
    protected static final OverlayStateShard f_110155_ = new OverlayStateShard("overlay");

    protected final String f_110133_;
    /**
     * Setup and clear are stored but never run here; the game runs them around each draw of the
     * state.
     */
    private final Runnable setup;
    private final Runnable clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        f_110133_ = name;
        this.setup = setup;
        this.clear = clear;
    }

    @Override public String toString() { return f_110133_; }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Blur and mipmap are ignored; the game applies them when it binds the texture.
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }

        public ResourceLocation texture() { return texture; }
    }
}
