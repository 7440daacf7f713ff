// Stand-in for Minecraft's WorldBorder: a square border around the origin, with its X and Z edges.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Never changes here, unlike Minecraft's border, which can be resized.
     */
    private final double size = 6.0E7D;

    public double m_61955_() { return -size / 2.0D; }
    public double m_61956_() { return -size / 2.0D; }
    public double m_61957_() { return size / 2.0D; }
    public double m_61958_() { return size / 2.0D; }

    /** isWithinBounds */
    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > m_61955_() && pos.m_123341_() < m_61957_()
                && pos.m_123343_() + 1 > m_61956_() && pos.m_123343_() < m_61958_();
    }
}
