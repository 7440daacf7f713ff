// Stand-in for Minecraft's MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** BufferSource: the game's batched buffers; here vertices go straight on, so ending a batch has nothing left to do. */
    class BufferSource implements MultiBufferSource {
        private final MultiBufferSource target;

        public BufferSource(MultiBufferSource target) { this.target = target; }

        @Override public VertexConsumer m_6299_(RenderType type) { return target.m_6299_(type); }
        /** endBatch, of all types or of one */
        public void m_109911_() {}
        public void m_109912_(RenderType type) {}
    }
}
