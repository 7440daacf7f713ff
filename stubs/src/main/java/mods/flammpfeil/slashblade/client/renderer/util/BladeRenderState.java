// Stand-in for the blade mod's blade drawing: posts RenderOverrideEvent for each drawn group,
// then gives the group's triangles, placed by the pose, to the buffer of its render type.
package mods.flammpfeil.slashblade.client.renderer.util;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;
import java.awt.Color;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class BladeRenderState {
    private static int color = 0xFFFFFFFF;

    private BladeRenderState() {}

    public static void setCol(int argb) { color = argb; }
    public static void resetCol() { color = 0xFFFFFFFF; }

    /** renderOverrided with the blade's own blend. */
    public static void renderOverrided(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
                                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        renderOverrided(stack, model, target, texture, poseStack, buffer, packedLight, BladeRenderState::getSlashBladeBlend, true);
    }

    /** The glowing pass of a group: full bright, with the luminous blend. */
    public static void renderOverridedLuminous(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
                                               PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        renderOverrided(stack, model, target, texture, poseStack, buffer, 0xF000F0, BladeRenderState::getSlashBladeBlendLuminous, false);
    }

    public static RenderType getSlashBladeBlend(ResourceLocation texture) { return blend("slashblade_blend", texture); }
    public static RenderType getSlashBladeBlendLuminous(ResourceLocation texture) { return blend("slashblade_blend_luminous", texture); }

    private static RenderType blend(String name, ResourceLocation texture) {
        return RenderType.m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.TRIANGLES, 256, true, true,
                RenderType.CompositeState.m_110628_().m_173290_(new RenderStateShard.TextureStateShard(texture, false, false)).m_110691_(false));
    }

    public static void renderOverrided(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
                                       PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                       Function<ResourceLocation, RenderType> getRenderType, boolean enableEffect) {
        RenderOverrideEvent event = new RenderOverrideEvent(stack, model, target, texture, poseStack, buffer, packedLight, getRenderType);
        event.setEnableEffect(enableEffect);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getModel() == null) return;
        com.mojang.blaze3d.vertex.VertexConsumer out = buffer.m_6299_(event.getGetRenderType().apply(event.getTexture()));
        org.joml.Matrix4f matrix = new org.joml.Matrix4f(poseStack.m_85850_().m_252922_());
        event.getModel().tessellatePart((x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) -> {
            org.joml.Vector3f at = matrix.transformPosition(new org.joml.Vector3f(x, y, z));
            out.m_5954_(at.x, at.y, at.z, r, g, b, a, u, v, overlay, light, nx, ny, nz);
        }, target, event.getPackedLightIn(), color);
    }

    public static void setCol(Color color) { setCol(color.getRGB()); }
    /** setCol(argb, forceAlpha): the alpha is taken as given either way here. */
    public static void setCol(int argb, boolean forceAlpha) { setCol(argb); }
}
