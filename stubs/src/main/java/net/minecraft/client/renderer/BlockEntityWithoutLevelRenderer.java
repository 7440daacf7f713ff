// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: the custom item renderer; the
// default draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * renderByItem here draws nothing, where the game's draws built-in items such as shields and
 * banners.
 */
public class BlockEntityWithoutLevelRenderer {
    public BlockEntityWithoutLevelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {}

    /** renderByItem */
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                          MultiBufferSource buffers, int light, int overlay) {}
}
