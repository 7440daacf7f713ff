// Stand-in for blaze3d's RenderTarget: a frame buffer's size; binding it only counts.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;
    private int binds;

    public RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) { binds++; }

    /** How often it was bound for writing. */
    public int binds() { return binds; }
}
