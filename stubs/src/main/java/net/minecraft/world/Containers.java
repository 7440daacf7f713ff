// Stand-in for Minecraft's Containers: drops a container's stacks into the level as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** Drops every stack of the container at the block's centre and empties its slots. */
    public static void m_19002_(Level level, BlockPos pos, Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) continue;
            // One item entity is made for each whole stack, at the exact centre of the block.
            // Minecraft splits each stack into random-sized pieces and gives them random offsets
            // and motion.
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                    stack.m_41777_()));
            container.m_6836_(slot, ItemStack.f_41583_);
        }
    }
}
