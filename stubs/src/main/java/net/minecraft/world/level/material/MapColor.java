// Stand-in for Minecraft's MapColor: the colour a block shows on a map.
package net.minecraft.world.level.material;

/**
 * Only one colour exists here.
 */
public final class MapColor {
    public static final MapColor f_283825_ = new MapColor(0x8F7748);

    private final int col;

    private MapColor(int col) { this.col = col; }
}
