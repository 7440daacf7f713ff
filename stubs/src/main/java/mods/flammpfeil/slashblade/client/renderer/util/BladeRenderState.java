// Stand-in for the blade mod's blade drawing: posts RenderOverrideEvent for each drawn group,
// then gives the group's triangles to the buffer of its render type.
package mods.flammpfeil.slashblade.client.renderer.util;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

public final class BladeRenderState {
    private static int color = 0xFFFFFFFF;

    private BladeRenderState() {}

    public static void setCol(int argb) { color = argb; }
    public static void resetCol() { color = 0xFFFFFFFF; }

    public static void renderOverrided(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
                                       PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                       Function<ResourceLocation, RenderType> getRenderType, boolean enableEffect) {
        RenderOverrideEvent event = new RenderOverrideEvent(stack, model, target, texture, poseStack, buffer, packedLight, getRenderType);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getModel() == null) return;
        event.getModel().tessellatePart(buffer.m_6299_(event.getGetRenderType().apply(event.getTexture())),
                target, event.getPackedLightIn(), color);
    }
}
