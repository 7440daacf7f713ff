// Stand-in for Minecraft's Mirror: a mirror across the X axis (left-right) or the Z axis (front-back).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * Lacks Minecraft's mirror(Direction), which mirrors a facing directly.
 */
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that mirrors a facing: a half turn where the mirror flips it, none where it doesn't. */
    public Rotation m_54846_(Direction direction) {
        boolean alongZ = direction == Direction.NORTH || direction == Direction.SOUTH;
        boolean alongX = direction == Direction.WEST || direction == Direction.EAST;
        if (this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }
}
