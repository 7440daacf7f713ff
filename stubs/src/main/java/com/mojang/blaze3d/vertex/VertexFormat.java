// Stand-in for blaze3d's VertexFormat.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    /**
     * Fewer modes than blaze3d's, which also has TRIANGLE_FAN.
     */
    public enum Mode { LINES, TRIANGLES, QUADS, TRIANGLE_STRIP }

    private final String name;

    public VertexFormat(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
