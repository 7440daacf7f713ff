// Stand-in for blaze3d's BufferBuilder: it counts the vertices of the batch being built.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;

    /** begin: starts a batch; a batch left open is dropped. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // Minecraft's begin throws "Already building!" when a batch is open; here there is no such
        // check.
        this.mode = mode;
        this.format = format;
        vertices = 0;
    }

    @Override
    public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                        int overlay, int light, float nx, float ny, float nz) {
        if (mode == null) throw new IllegalStateException("Not building!");
        vertices++;
    }

    public boolean building() { return mode != null; }
    public VertexFormat.Mode mode() { return mode; }
    public VertexFormat format() { return format; }
    public int vertices() { return vertices; }

    /** Ends the batch and returns how many vertices it had. */
    int finish() {
        if (mode == null) throw new IllegalStateException("Not building!");
        int count = vertices;
        mode = null;
        format = null;
        vertices = 0;
        return count;
    }
}
