// Stand-in for blaze3d's Window: the window's size in pixels and in GUI units (no window opens).
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) { resize(width, height, guiScale); }

    /** Sets the size in pixels and the GUI scale. */
    public void resize(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** getGuiScaledWidth */
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    /** getGuiScaledHeight */
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
    /** getScreenWidth */
    public int m_85443_() { return width; }
    /** getScreenHeight */
    public int m_85444_() { return height; }
}
