// Stand-in for Minecraft's RenderBuffers: the game's buffers for a frame. Nothing is drawn here:
// what the buffer source is given is counted, by render type and texture, in frame().
package net.minecraft.client.renderer;

/**
 * Only the main source; the game also keeps crumbling and outline sources.
 */
public class RenderBuffers {
    private CountingBufferSource frame = new CountingBufferSource();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(type -> frame.m_6299_(type));

    /** bufferSource */
    public MultiBufferSource.BufferSource m_110104_() { return buffers; }

    /** What this frame's buffers were given. */
    public CountingBufferSource frame() { return frame; }

    /** Starts the count of a new frame. */
    public void newFrame() { frame = new CountingBufferSource(); }
}
