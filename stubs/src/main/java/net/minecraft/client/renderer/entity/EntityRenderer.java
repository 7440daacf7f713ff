// Stand-in for Minecraft's EntityRenderer: draws an entity each frame (here into a counting buffer).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /**
     * Keeps nothing; the game's takes the dispatcher and font from the context.
     */
    protected EntityRenderer(EntityRendererProvider.Context context) {}

    /** render: the default draws nothing (the game would draw the name tag). */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                        int packedLight) {}

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
