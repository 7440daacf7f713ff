// Stand-in for Minecraft's MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /**
     * The game's batched buffers: here a counting one, or one that hands vertices straight on to
     * another source; nothing is held back, so ending a batch has nothing left to do.
     */
    class BufferSource extends CountingBufferSource {
        private final MultiBufferSource target;

        /**
         * The game's BufferSource is built from a BufferBuilder and a map of fixed buffers, not
         * from another source.
         */
        public BufferSource() { this(null); }

        public BufferSource(MultiBufferSource target) { this.target = target; }

        @Override public VertexConsumer m_6299_(RenderType type) { return target == null ? super.m_6299_(type) : target.m_6299_(type); }
        /** endBatch, of all types or of one */
        public void m_109911_() {}
        public void m_109912_(RenderType type) {}
    }
}
