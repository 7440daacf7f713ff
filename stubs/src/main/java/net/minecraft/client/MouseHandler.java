// Stand-in for Minecraft's MouseHandler: where the pointer is, in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;

    /** xpos */
    public double m_91589_() { return x; }
    /** ypos */
    public double m_91594_() { return y; }

    /** The launcher moves the pointer. */
    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
