/*
 * Renders each drive as a textured quad. Its alpha comes from SwordAuraRenderPolicy, and a static
 * per-frame counter limits how many echoes are drawn. The counter is shared by every drive
 * rendered in one frame and starts over when the frame key changes.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.velsario.aura.SwordAuraDriveEntity;
import dev.velsario.config.ClientVisualConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a sword-aura drive as a flat crescent across its flight, fading as it ages. While the
 * combat effects are on, drives near enough within the frame's effect budget get a wider, fainter
 * echo behind them.
 */
public final class SwordAuraRenderer extends EntityRenderer<SwordAuraDriveEntity> {
    /**
     * One texture serves both the crescent's render type and the renderer's texture lookup.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("blade_tetra", "textures/entity/sword_aura_drive.png");
    /** The frame the echo budget counts, and the echoes drawn in it. */
    private static long frame;
    private static int echoes;

    public SwordAuraRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(SwordAuraDriveEntity drive, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        // The policy works from the drive's lifetime and its tick count. At zero or less alpha
        // nothing at all is drawn, and nothing counts against the budget.
        int alpha = SwordAuraRenderPolicy.alpha(drive.lifetime(), drive.f_19797_);
        if (alpha <= 0) return;
        // A frame is told apart by its game time and partial tick; a new one starts the budget over.
        long now = drive.m_9236_().m_46467_() * 1000L + (long) (partialTick * 1000F);
        if (now != frame) {
            frame = now;
            echoes = 0;
        }
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
        // The crescent lies across the flight: its width runs along the yaw's sideways direction.
        double yawRad = Math.toRadians(drive.m_146908_());
        // The yaw's cosine and sine form the horizontal unit vector the crescent's width runs
        // along.
        float sideX = (float) Math.cos(yawRad), sideZ = (float) Math.sin(yawRad);
        // The pop in finally keeps the pose stack balanced even if drawing throws.
        pose.m_85836_();
        try {
            crescent(out, pose, sideX, sideZ, 1.0F, alpha);
            var player = Minecraft.m_91087_().f_91074_;
            // Without a local player the distance is NaN, and SwordAuraRenderPolicy decides what
            // that means.
            double distance = player == null ? Double.NaN
                    : player.m_20275_(drive.m_20185_(), drive.m_20186_(), drive.m_20189_());
            if (ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get() && SwordAuraRenderPolicy.allowDecoration(distance,
                    ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get(), ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get(),
                    ClientVisualConfig.BLADE_COMBAT_VFX_MAX_EFFECTS.get(), echoes)) {
                // The counter rises before the echo is drawn, so the next drive in this frame
                // already sees it.
                echoes++;
                // The offset is perpendicular to the side vector in the horizontal plane. At yaw 0
                // the side vector is (1, 0) and the echo moves by (0, 0, -0.35).
                pose.m_85837_(sideZ * 0.35D, 0.0D, -sideX * 0.35D);
                // Integer division makes the echo a third as opaque: alpha 255 becomes 85.
                crescent(out, pose, sideX, sideZ, 1.4F, alpha / 3);
            }
        } finally {
            pose.m_85849_();
        }
    }

    /** An upright quad across the flight, 1.8 times scale wide, at the drive's middle. */
    private static void crescent(VertexConsumer out, PoseStack pose, float sideX, float sideZ, float scale, int alpha) {
        // w and h are half sizes. At scale 1 the quad spans y 0.125 to 0.625; at 1.4, w is 1.26
        // and y runs from 0.025 to 0.725.
        float w = 0.9F * scale, h = 0.25F * scale, y = 0.375F;
        vertex(out, pose, -w * sideX, y - h, -w * sideZ, 0, 1, alpha);
        vertex(out, pose, w * sideX, y - h, w * sideZ, 1, 1, alpha);
        vertex(out, pose, w * sideX, y + h, w * sideZ, 1, 0, alpha);
        vertex(out, pose, -w * sideX, y + h, -w * sideZ, 0, 0, alpha);
    }

    private static void vertex(VertexConsumer out, PoseStack pose, float x, float y, float z, float u, float v, int alpha) {
        // Every vertex gets a fixed pale-blue tint, full packed light (15728880) and a normal of
        // (0, 0, 1), so world lighting never darkens the aura.
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_6122_(200, 230, 255, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(pose.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SwordAuraDriveEntity drive) {
        return TEXTURE;
    }
}
