/*
 * Draws a Kyouka afterimage entity as a water-mirror echo turned to the entity's yaw, with an
 * opacity that rises over the first ticks and falls over the last ticks of a 60-tick life.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velsario.client.kyouka.WaterMirrorVisuals;
import dev.velsario.kyouka.KyoukaAfterimageEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Renders a Kyouka afterimage as a water-mirror echo that fades in and out over its lifetime. */
public final class KyoukaAfterimageRenderer extends EntityRenderer<KyoukaAfterimageEntity> {
    public KyoukaAfterimageRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void m_7392_(KyoukaAfterimageEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        // partialTick makes age continuous between ticks; from age 60 on nothing is drawn.
        float age = entity.f_19797_ + partialTick, remaining = 60 - age;
        if (remaining <= 0F) return;
        // Fade-in reaches full at age 3; in the last 6 ticks the base drops from 0.72 toward 0.28.
        // At age 0 opacity is 0.18; at age 57 it is 0.5.
        float opacity = (.28F + .44F * Math.min(1F, remaining / 6F)) * Math.min(1F, (age + 1F) / 4F);
        // Popped in finally so the pose stack stays balanced even if drawing throws.
        pose.m_85836_();
        try {
            // Turn the echo to the entity's yaw.
            pose.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
            WaterMirrorVisuals.echo(pose, buffers, age, opacity, true);
        } finally { pose.m_85849_(); }
    }

    @Override public ResourceLocation m_5478_(KyoukaAfterimageEntity entity){ return WaterMirrorVisuals.WATER; }
}
