// Stand-in for Minecraft's WorldBorder: a square border around a centre, with its X and Z edges.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 6.0E7D;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) { this.size = size; }

    public double m_61955_() { return centerX - size / 2.0D; }
    public double m_61956_() { return centerZ - size / 2.0D; }
    public double m_61957_() { return centerX + size / 2.0D; }
    public double m_61958_() { return centerZ + size / 2.0D; }
}
