// Stand-in for Minecraft's Blocks: the vanilla block the mod names (by its field, as the caller does).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only two blocks exist here, unlike Minecraft's full set.
 */
public final class Blocks {
    private Blocks() {}

    /** AIR: what a removed block leaves. */
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50203_ = new Block(BlockBehaviour.Properties.m_284310_());
}
