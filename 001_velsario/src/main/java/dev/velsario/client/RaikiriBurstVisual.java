/*
 * Draws one burst of the sword's lightning effect from a packet as camera-facing beams. `draw`
 * picks one of two layouts from the packet type: a small shrinking ring with a vertical beam and
 * an optional arc to an end point, or a widening ground ring with jagged spokes. Every shape goes
 * through `beam`, which splits a segment into three layered strips drawn with one fixed atlas
 * tile, so the caller must supply a buffer ready for textured quads in world space offset by the
 * eye.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.velsario.client.vfx.render.AwakenedAtlasBatch;
import dev.velsario.client.vfx.render.VfxPrimitives;
import dev.velsario.network.AwakenedBladeVfxPacket;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class RaikiriBurstVisual {

    static void draw(final BufferBuilder buffer, final Matrix4f matrix, final Vec3 eye, final AwakenedBladeVfxPacket data, final float age, final float alpha, final int quality) {
        final Vec3 center = new Vec3(data.x(), data.y(), data.z());
        final int count = data.variant();

        if (data.type() == 13) {
            // Shrinks from 0.80 at age 0 to 0.15 once age reaches 3; at age 1.5 it is 0.15 + 0.65
            // * 0.5 = 0.475.
            final double radius = 0.15D + 0.65D * (1.0F - Math.min(1.0F, age / 3.0F));
            ring(buffer, matrix, eye, center, radius, 0.035D, alpha * 0.80F, quality == 0 ? 12 : 20);
            beam(buffer, matrix, eye, center.m_82520_(0.0D, -0.55D, 0.0D), center.m_82520_(0.0D, 0.85D, 0.0D), 0.025D, alpha);
            AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center, 0.60D, 6, 4, alpha, age * 0.20F);

            final Vec3 end = new Vec3(data.endX(), data.endY(), data.endZ());
            // The arc is drawn only when the end point is far enough from the centre, so a packet
            // whose end equals its centre gets no arc.
            if (end.m_82557_(center) > 0.01D) {
                arc(buffer, matrix, eye, center, end, alpha, quality, 3.7D * count + center.f_82479_, 0.025D);
            }
            return;
        }

        // The ring size comes from the horizontal gap between the packet's x and end x, capped at
        // 4 blocks.
        final double radius = Math.min(4.0D, Math.abs(data.endX() - data.x()));
        // Ease-out cubic over 8 ticks: at age 4 it is 1 - 0.5^3 = 0.875, and from age 8 on it
        // stays 1.
        final double expansion = 1.0D - Math.pow(1.0F - Math.min(1.0F, age / 8.0F), 3.0D);
        final int sections = quality == 0 ? 16 : (quality == 1 ? 24 : 32);
        ring(buffer, matrix, eye, center.m_82520_(0.0D, -0.28D, 0.0D), radius * expansion, 0.035D + 0.012D * count, alpha * 0.85F, sections);
        if (quality > 0) {
            ring(buffer, matrix, eye, center.m_82520_(0.0D, -0.24D, 0.0D), radius * expansion * 0.78D, 0.016D, alpha * 0.45F, sections);
        }
        // The billboard fades linearly and is fully transparent from age 4.
        final float wave = alpha * Math.max(0.0F, 1.0F - age / 4.0F);
        AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center, 1.60D + count * 0.20D, 6, 4, wave, 0.0F);

        // Spokes stop after age 9; their alpha factor would be 1 - 9/11 ≈ 0.18 at that point.
        if (age >= 9.0F) {
            return;
        }
        final int spokes = quality == 0 ? 4 : (quality == 1 ? 6 : 8);
        for (int i = 0; i < spokes; i++) {
            // The angle offset depends on the burst position, so bursts at different places get
            // differently rotated spokes.
            final double angle = i * Math.PI * 2.0D / spokes + center.f_82479_ * 0.13D + center.f_82481_ * 0.19D;
            // i % 3 staggers spoke lengths and heights in a repeating 3-step pattern; spoke 0 at
            // full expansion is 0.65 of the radius long.
            final double length = radius * (0.65D + 0.08D * (i % 3)) * (0.65D + 0.35D * expansion);
            final Vec3 end = center.m_82520_(Math.cos(angle) * length, 0.10D + 0.30D * (i % 3), Math.sin(angle) * length);
            arc(buffer, matrix, eye, center, end, alpha * (1.0F - age / 11.0F), quality, angle + count * 4, 0.040D + 0.008D * count);
        }
        if (quality > 0) {
            arc(buffer, matrix, eye, center, center.m_82520_(0.12D, 1.20D + count * 0.25D, -0.08D), alpha * 0.70F, quality, center.f_82481_, 0.035D);
        }
    }

    /**
     * Draws a jagged bolt from `from` to `to` as a chain of beam segments whose sideways jitter
     * follows `seed`, so the same seed always gives the same shape.
     */
    private static void arc(final BufferBuilder buffer, final Matrix4f matrix, final Vec3 eye, final Vec3 from, final Vec3 to, final float alpha, final int quality, final double seed, final double width) {
        final int sections = quality == 0 ? 4 : 7;
        final Vec3 direction = to.m_82546_(from).m_82541_();
        // The side axis is derived from the direction and world up; when that result is near zero
        // (a near-vertical bolt) a fixed x axis is used instead.
        Vec3 side = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.m_82556_() < 0.01D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_();
        final Vec3 up = direction.m_82537_(side).m_82541_();
        Vec3 previous = from;
        for (int i = 1; i <= sections; i++) {
            final double t = (double) i / sections;
            // The sine envelope is 0 at both ends, so the jitter vanishes at the last step and the
            // bolt ends on `to`.
            final double envelope = Math.sin(t * Math.PI);
            final Vec3 next = from.m_165921_(to, t).m_82549_(side.m_82490_(Math.sin(seed + i * 7.3D) * 0.25D * envelope)).m_82549_(up.m_82490_(Math.cos(seed + i * 4.1D) * 0.18D * envelope));
            // Segment width tapers linearly to 45% of `width` at the far end.
            beam(buffer, matrix, eye, previous, next, width * (1.0D - 0.55D * t), alpha);
            // With 7 sections this fires at i = 3. Java's % keeps the sign, so a negative seed
            // gives a side offset between 0.15 and 0.30 instead of 0.30 to 0.45.
            if (quality > 0 && i == sections / 2) {
                final Vec3 tip = next.m_82549_(side.m_82490_(0.30D + seed % 1.0D * 0.15D)).m_82520_(0.0D, 0.25D, 0.0D);
                beam(buffer, matrix, eye, next, tip, width * 0.50D, alpha * 0.65F);
            }
            previous = next;
        }
    }

    private static void ring(final BufferBuilder buffer, final Matrix4f matrix, final Vec3 eye, final Vec3 center, final double radius, final double width, final float alpha, final int sections) {
        // The ring starts at angle 0, and step i = sections lands back there, closing the loop.
        Vec3 previous = center.m_82520_(radius, 0.0D, 0.0D);
        for (int i = 1; i <= sections; i++) {
            final double angle = i * Math.PI * 2.0D / sections;
            final Vec3 next = center.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            beam(buffer, matrix, eye, previous, next, width, alpha);
            previous = next;
        }
    }

    /**
     * The side vector is built from the segment and the direction to the eye, so the strips face
     * the viewer. When it is degenerate, for example a segment pointing straight at the eye,
     * nothing is drawn.
     */
    private static void beam(final BufferBuilder buffer, final Matrix4f matrix, final Vec3 eye, final Vec3 from, final Vec3 to, final double width, final float alpha) {
        final Vec3 side = to.m_82546_(from).m_82537_(eye.m_82546_(from));
        if (side.m_82556_() < 1.0E-10D) {
            return;
        }
        final Vec3 unit = side.m_82541_();
        // Three stacked strips: a wide faint halo at 3x width, a core at 1x, and a narrow
        // full-alpha centre at 0.35x.
        strip(buffer, matrix, from, to, unit.m_82490_(width * 3.0D), alpha * 0.18F, 0x4AAEFF);
        strip(buffer, matrix, from, to, unit.m_82490_(width), alpha * 0.75F, 0x9BEAFF);
        strip(buffer, matrix, from, to, unit.m_82490_(width * 0.35D), alpha, 0xF0FDFF);
    }

    private static void strip(final BufferBuilder buffer, final Matrix4f matrix, final Vec3 from, final Vec3 to, final Vec3 side, final float alpha, final int color) {
        // Every strip samples the same fixed rectangle of the texture atlas.
        VfxPrimitives.texturedQuad(buffer, matrix, from.m_82549_(side), from.m_82546_(side), to.m_82546_(side), to.m_82549_(side), 0.50097656F, 0.0009765625F, 0.74902344F, 0.24902344F, alpha, color);
    }

    private RaikiriBurstVisual() {}
}
