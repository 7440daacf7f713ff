/*
 * Draws client-side visuals for an AwakenedBladeVfxPacket in two ways: atlas appends textured
 * segments and billboards to a caller's BufferBuilder through AwakenedAtlasBatch, picking the
 * shape by packet type and the detail by the configured quality, while sword renders a SlashBlade
 * model into the game's own buffer source and flushes it at once. Both return early when the
 * packet position lies beyond the configured distance from the eye, and sword also skips packets
 * outside the view frustum.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velsario.client.vfx.render.AwakenedAtlasBatch;
import dev.velsario.config.ClientVisualConfig;
import dev.velsario.network.AwakenedBladeVfxPacket;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class RaikiriVisualClient {
    /**
     * Model and texture passed together to renderOverridedLuminous in sword.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("slashblade", "model/util/ss.obj");
    private static final ResourceLocation TEXTURE = new ResourceLocation("slashblade", "model/util/ss.png");

    static void atlas(BufferBuilder b, Matrix4f m, Vec3 eye, AwakenedBladeVfxPacket data, float time, int lifetime,
            float alpha) {
        Vec3 pos = new Vec3(data.x(), data.y(), data.z());
        double range = ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get();
        // The range is squared to match the left-hand value, so no square root is taken.
        if (eye.m_82557_(pos) > range * range) {
            return;
        }

        int quality = ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get();
        // Types without a branch here draw nothing.
        if (data.type() == 13 || data.type() == 14) {
            RaikiriBurstVisual.draw(b, m, eye, data, time, alpha, quality);
        } else if (data.type() == 7) {
            Vec3 end = new Vec3(data.endX(), data.endY(), data.endZ());
            // Quality 0, 1 and anything higher give 2, 4 and 6 segments.
            int steps = quality == 0 ? 2 : quality == 1 ? 4 : 6;
            boolean premium = data.variant() == 2 || data.variant() == 3;
            // For variants 2 and 3, alpha is replaced by intensity capped at 1, times a fade over
            // the last 4 time units: with lifetime 20 and time 18, that is 2 / 4 = 0.5.
            float flicker = premium ? Math.min(1.0F, ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get().floatValue())
                    * Mth.m_14036_((lifetime - time) / 4.0F, 0.0F, 1.0F) : alpha;
            Vec3 previous = pos;
            for (int i = 1; i <= steps; i++) {
                Vec3 point = pos.m_165921_(end, i / (double) steps);
                // The final point gets no jitter, so the chain ends exactly at end, where the
                // closing billboard sits.
                if (i < steps) {
                    point = point.m_82520_(Math.sin(i * 17 + time) * 0.12, 0.0,
                            Math.cos(i * 13 + time) * 0.12);
                }
                if (premium) {
                    // Width tapers from near 1 to 0.55 at the last step, so the outer segment
                    // there is 0.13 × 0.55 ≈ 0.07 wide.
                    double width = 1.0 - i / (double) steps * 0.45;
                    AwakenedAtlasBatch.segment(b, m, eye, previous, point, 0.13 * width, 4, 4, flicker * 0.25F);
                    AwakenedAtlasBatch.segment(b, m, eye, previous, point, 0.045 * width, 4, 4, flicker);
                    // With 4 steps the fork grows from step 2; quality 0 draws no fork.
                    if (quality > 0 && i == steps / 2) {
                        Vec3 fork = point.m_82520_(0.18, 0.28, -0.16);
                        AwakenedAtlasBatch.segment(b, m, eye, point, fork, 0.025, 4, 4, flicker * 0.8F);
                    }
                } else {
                    AwakenedAtlasBatch.segment(b, m, eye, previous, point, 0.08, 4, 4, flicker);
                }
                previous = point;
            }
            AwakenedAtlasBatch.billboardTile(b, m, eye, end, 0.9, 6, 4, flicker, 0.0F);
        } else if (data.type() == 8) {
            AwakenedAtlasBatch.billboardTile(b, m, eye, pos.m_82520_(0.0, 0.6, 0.0), 0.5 + time * 0.09, 6, 4,
                    alpha, time * 0.1F);
            int count = quality == 0 ? 2 : 4;
            for (int i = 0; i < count; i++) {
                // Spokes are 90 degrees apart and turn with time, so count 2 gives two adjacent
                // spokes, not opposite ones.
                double angle = i * Math.PI / 2.0 + time * 0.3;
                Vec3 orbit = pos.m_82520_(Math.cos(angle), 0.15, Math.sin(angle));
                AwakenedAtlasBatch.segment(b, m, eye, orbit, pos.m_82520_(0.0, 0.9, 0.0), 0.1, 4, 4, alpha);
            }
        } else if (data.type() == 5) {
            // Quality 0, 1 and higher stack 1, 2 or 3 billboards, each 0.23 higher than the last.
            int count = quality == 0 ? 1 : quality == 1 ? 2 : 3;
            for (int i = 0; i < count; i++) {
                double angle = time * 0.11 + i * 2.1;
                Vec3 point = pos.m_82520_(Math.sin(angle) * 0.22, 0.35 + i * 0.23,
                        Math.cos(angle) * 0.22);
                AwakenedAtlasBatch.billboardTile(b, m, eye, point, 0.35, 4, 4, alpha * 0.65F, (float) angle);
            }
        }
    }

    static void sword(RenderLevelStageEvent event, PoseStack poseStack, Vec3 eye, AwakenedBladeVfxPacket data,
            float time, int lifetime, float master) {
        Vec3 pos = new Vec3(data.x(), data.y(), data.z());
        double range = ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get();
        // The cull box is 0.8 wide and spans from 0.1 below to 1.6 above the packet position.
        if (eye.m_82557_(pos) > range * range || !event.getFrustum()
                .m_113029_(new AABB(pos.m_82520_(-0.4, -0.1, -0.4), pos.m_82520_(0.4, 1.6, 0.4)))) {
            return;
        }

        // Fades in over the first 3 time units and out over the last 8; at time 1.5 the first
        // factor is 0.5.
        float alpha = Mth.m_14036_(time / 3.0F, 0.0F, 1.0F)
                * Mth.m_14036_((lifetime - time) / 8.0F, 0.0F, 1.0F) * master;
        poseStack.m_85836_();
        try {
            poseStack.m_85837_(pos.f_82479_, pos.f_82480_ + 0.85, pos.f_82481_);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            poseStack.m_85841_(0.003F, 0.003F, 0.003F);
            // Alpha 1 puts 180 in the top byte above the fixed colour bits.
            BladeRenderState.setCol(((int) (alpha * 180.0F) << 24) | 0xbfefff, true);
            MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();
            BladeRenderState.renderOverridedLuminous(ItemStack.f_41583_, BladeModelManager.getInstance().getModel(MODEL),
                    "ss", TEXTURE, poseStack, buffer, 15728880);
            // The buffer is flushed inside the try so the model is drawn while the colour override
            // is still set.
            buffer.m_109911_();
        } finally {
            // The finally block resets the colour and pops the pose even if rendering throws, so
            // later draws are not tinted or offset.
            BladeRenderState.resetCol();
            poseStack.m_85849_();
        }
    }

    /**
     * Only static methods; not instantiated.
     */
    private RaikiriVisualClient() {
    }
}
