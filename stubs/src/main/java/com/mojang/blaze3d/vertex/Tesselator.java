// Stand-in for blaze3d's Tesselator: the shared buffer; ending a batch counts one draw call.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private int draws;
    private long vertices;

    /** getInstance */
    public static Tesselator m_85913_() { return INSTANCE; }

    /** getBuilder */
    public BufferBuilder m_85915_() { return builder; }

    /** end: "draws" the batch. */
    public void m_85914_() {
        vertices += builder.finish();
        draws++;
    }

    public int draws() { return draws; }
    public long vertices() { return vertices; }
}
