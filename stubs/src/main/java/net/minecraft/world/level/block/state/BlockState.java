// Stand-in for Minecraft's BlockState: the state of a block at a position (no members used yet).
package net.minecraft.world.level.block.state;

public class BlockState {
}
