// Stand-in for Minecraft's EntityBlock: a block that has a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lacks Minecraft's getTicker and getListener.
 */
public interface EntityBlock {
    BlockEntity m_142194_(BlockPos pos, BlockState state);
}
