/*
 * Emits translucent water-film geometry in the FILM render type, with one pale blue tint and the
 * water_film texture throughout. surface() draws the flat pane that KyoukaMirrorRenderer places at
 * each mirror. armor() and echo() build curved ribbons around the pose origin whose waves and
 * drift follow age. Every shape is made of quads written by vertex(), which applies the current
 * pose and normal matrices and clamps alpha.
 */
package dev.velsario.client.kyouka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class WaterMirrorVisuals {
    public static final ResourceLocation WATER = ResourceLocation.fromNamespaceAndPath("blade_tetra",
        "textures/effect/kyouka/water_film.png");
    /**
     * Built once from WATER via m_110473_; each method requests its buffer with this type, so all
     * geometry shares one texture and render state.
     */
    public static final RenderType FILM = RenderType.m_110473_(WATER);
    private static final float TAU = (float) (Math.PI * 2);

    public static void armor(PoseStack pose, MultiBufferSource buffers, float radius,
                             float height, float age, float opacity,
                             float impact, float impactAngle) {
        VertexConsumer out = buffers.m_6299_(FILM);
        // Three ribbons 120 degrees apart rotate by .045 radians per unit of age; each spans 1.65
        // radians and narrows from 1.08 to 0.90 of radius toward the top.
        float drift = age * .045F;
        for (int i = 0; i < 3; i++) {
            float angle = drift + TAU * i / 3;
            ribbon(out, pose, angle, 1.65F, radius * 1.08F, radius * .90F,
                height * .12F, height * .86F, age, opacity);
        }
        // The impact ribbon widens, drops and fades as impact goes from 0 to 1. At 0.5 it sits at
        // radius*1.425 and height*0.5 with opacity*1.1; at 1 its opacity is 0.
        if (impact > 0) {
            float expanded = radius * (1.05F + .75F * impact);
            float y = height * (.62F - .24F * impact);
            ribbon(out, pose, impactAngle - 2F * impact, 1.35F + 4F * impact,
                expanded, expanded, y, y + height * .12F,
                age, opacity * 2.2F * (1F - impact));
        }
    }

    public static void echo(PoseStack pose, MultiBufferSource buffers, float age,
                            float opacity, boolean active) {
        VertexConsumer out = buffers.m_6299_(FILM);
        // Drift swings back and forth by at most 0.2 radians rather than rotating all the way
        // around.
        float drift = Mth.m_14031_(age * .12F) * .20F;
        // Two opposite copies, each with three stacked ribbons: a body up to 1.39, a flare from
        // 1.39 to 1.56, and a narrow tip up to 1.86.
        for (int i = 0; i < 2; i++) {
            float angle = drift + i * (float) Math.PI;
            ribbon(out, pose, angle, 2.9F, .34F, .41F, .12F, 1.39F, age, opacity);
            ribbon(out, pose, angle, 2.9F, .41F, .16F, 1.39F, 1.56F, age, opacity);
            ribbon(out, pose, angle, 2.9F, .18F, .12F, 1.55F, 1.86F, age, opacity);
        }
        // When active, a flat ring of 20 segments lies at y 0.035. Its radius pulses by 0.05, the
        // outer edge has alpha 0, and the inner edge, 0.11 further in, carries the full opacity.
        if (active) {
            float radius = .62F + .05F * Mth.m_14031_(age * .19F);
            for (int i = 0; i < 20; i++) {
                float a = TAU * i / 20;
                float b = TAU * (i + 1) / 20;
                vertex(out, pose, Mth.m_14089_(a) * radius, .035F, Mth.m_14031_(a) * radius, 0, 0, 0);
                vertex(out, pose, Mth.m_14089_(b) * radius, .035F, Mth.m_14031_(b) * radius, 1, 0, 0);
                vertex(out, pose, Mth.m_14089_(b) * (radius - .11F), .035F, Mth.m_14031_(b) * (radius - .11F), 1, 1, opacity);
                vertex(out, pose, Mth.m_14089_(a) * (radius - .11F), .035F, Mth.m_14031_(a) * (radius - .11F), 0, 1, opacity);
            }
        }
    }

    private static void ribbon(VertexConsumer out, PoseStack pose, float start,
                               float arc, float baseRadius, float topRadius,
                               float bottom, float top, float age, float opacity) {
        // Six quads cover the arc; alpha follows a sine over u, so both ends fade to 0 and the
        // middle peaks at the given opacity.
        for (int i = 0; i < 6; i++) {
            float u = i / 6f, v = (i + 1) / 6f;
            float a = start + arc * u, b = start + arc * v;
            float topA = top + .035F * Mth.m_14031_(a * 3 - age * .2F);
            float topB = top + .035F * Mth.m_14031_(b * 3 - age * .2F);
            float alphaA = opacity * Mth.m_14031_(u * (float) Math.PI);
            float alphaB = opacity * Mth.m_14031_(v * (float) Math.PI);
            // Bottom vertices take 52% of the alpha. Top vertices are shifted by .18 radians and
            // bob by .035, which slants and ripples the upper edge.
            vertex(out, pose, Mth.m_14089_(a) * baseRadius, bottom, Mth.m_14031_(a) * baseRadius, u, 1, alphaA * .52F);
            vertex(out, pose, Mth.m_14089_(b) * baseRadius, bottom, Mth.m_14031_(b) * baseRadius, v, 1, alphaB * .52F);
            vertex(out, pose, Mth.m_14089_(b + .18F) * topRadius, topB, Mth.m_14031_(b + .18F) * topRadius, v, 0, alphaB);
            vertex(out, pose, Mth.m_14089_(a + .18F) * topRadius, topA, Mth.m_14031_(a + .18F) * topRadius, u, 0, alphaA);
        }
    }

    public static void surface(PoseStack pose, MultiBufferSource buffers, float fade) {
        VertexConsumer out = buffers.m_6299_(FILM);
        // A 1.4 by 2.4 pane in the z = 0 plane, starting 0.1 above the origin; peak alpha is 0.35,
        // so a fade of 0.625 gives about 0.22.
        float alpha = .35F * fade;
        vertex(out, pose, -.70F, .10F, 0, 0, 1, alpha);
        vertex(out, pose, .70F, .10F, 0, 1, 1, alpha);
        vertex(out, pose, .70F, 2.50F, 0, 1, 0, alpha);
        vertex(out, pose, -.70F, 2.50F, 0, 0, 0, alpha);
    }

    private static void vertex(VertexConsumer out, PoseStack pose, float x, float y, float z,
                               float u, float v, float alpha) {
        // Alpha is clamped to 0..1 here, so callers can pass boosted values such as opacity * 2.2;
        // the normal (0,0,1) is transformed by the normal matrix.
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(.65F, .88F, 1, Mth.m_14036_(alpha, 0, 1))
            .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
            .m_252939_(pose.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }
    private WaterMirrorVisuals() {}
}
