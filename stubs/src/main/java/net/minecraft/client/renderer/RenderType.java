// Stand-in for Minecraft's RenderType: a named draw state with its texture, if any.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        // bufferSize, affectsCrumbling and sortOnUpload are dropped; the game keeps them to size
        // the buffer and to choose crumbling and sorting.
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
    }

    /** The texture this type draws with, or null. */
    public ResourceLocation texture() { return null; }

    /** create */
    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** entityCutout */
    public static RenderType m_110452_(ResourceLocation texture) {
        return m_173215_("entity_cutout", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(true));
    }

    /** The type of drawn lightning: coloured quads with no texture. */
    public static RenderType m_110502_() {
        return m_173215_("lightning", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true,
                CompositeState.m_110628_().m_110691_(false));
    }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) {
        return m_173215_("entity_translucent", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(true));
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
        }

        @Override public ResourceLocation texture() { return state.texture == null ? null : state.texture.texture(); }
    }

    public static final class CompositeState {
        private TextureStateShard texture;

        /**
         * Builder and built state are one object here; the game's builder makes a separate
         * CompositeState.
         */
        public static CompositeState m_110628_() { return new CompositeState(); }

        /**
         * Only the texture is kept; shader, transparency, cull, lightmap and overlay are accepted
         * and dropped, where the game applies each around a draw.
         */
        public CompositeState m_173292_(ShaderStateShard shader) { return this; }
        public CompositeState m_173290_(TextureStateShard texture) { this.texture = texture; return this; }
        public CompositeState m_110685_(TransparencyStateShard transparency) { return this; }
        public CompositeState m_110661_(CullStateShard cull) { return this; }
        public CompositeState m_110671_(LightmapStateShard lightmap) { return this; }
        public CompositeState m_110677_(OverlayStateShard overlay) { return this; }
        /** createCompositeState(outline) */
        public CompositeState m_110691_(boolean outline) { return this; }
    }
}
