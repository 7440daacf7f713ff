// Stand-in for Minecraft's MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** The game's buffer source, here a counting one. */
    class BufferSource extends CountingBufferSource {
        /** endBatch of one render type: nothing is held back to draw. */
        public void m_109912_(RenderType type) {}
    }
}
