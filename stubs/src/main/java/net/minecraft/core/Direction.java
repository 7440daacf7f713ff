// Stand-in for Minecraft's Direction.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    /** getOpposite */
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }

    /** toYRot: south 0, west 90, north 180, east 270; 0 for up and down. */
    public float m_122435_() {
        return switch (this) { case WEST -> 90F; case NORTH -> 180F; case EAST -> 270F; default -> 0F; };
    }
}
