/*
 * Draws every shard in a SakuraShardPool, then the recall effect through SakuraRecallVisual, then
 * a fading cross at each confirmed group's hit position. budget counts quads and is threaded
 * through each step: a full shard mesh costs 6, while an atlas quad, glint, trail segment or cross
 * bar costs 1, and the remainder is returned. Shard positions and visibility are blended between
 * previous and current values by partial.
 */
package dev.velsario.client.sakura;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.velsario.client.vfx.render.AwakenedAtlasBatch;
import dev.velsario.client.vfx.render.VfxPrimitives;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class SakuraShardRenderer {
    /**
     * Used as both UV corners in solid, so every quad samples one fixed atlas point and takes its
     * look from rgb and alpha.
     */
    private static final float WHITE_U = 0.12402344F;
    private static final float WHITE_V = 0.3154297F;
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    private SakuraShardRenderer() {}

    public static int draw(BufferBuilder buffer, Matrix4f matrix, Vec3 camera, SakuraShardPool pool,
                           float partial, float rasterAlpha, int quality, int budget) {
        float alpha = Math.min(1.0f, rasterAlpha) * 0.84f;
        // The mesh-or-quad choice is made once for the whole pool from the first shard's distance,
        // compared against 24 * 24; quality 0 always gets flat quads.
        boolean fullModel = quality > 0
                && pool.shards[0].position.m_82557_(camera) < 24.0 * 24.0;
        for (SakuraShardPool.Shard shard : pool.shards) {
            if (budget <= 0) break;
            float local = alpha * (shard.previousVisibility
                    + (shard.visibility - shard.previousVisibility) * partial);
            if (shard.group != null && shard.group.concerto && shard.state == SakuraShardPool.State.SLASH) {
                // Concerto groups brighten slashing shards by 20 percent, capped at 1.
                local = Math.min(1.0f, local * 1.2f);
            }
            // Near-invisible shards are skipped without spending budget.
            if (local <= 0.001f) continue;
            Vec3 center = shard.previous.m_165921_(shard.position, partial);
            // Resting shards point mostly up, fanned sideways by index: index 0 of 8 leans by
            // sin(PI / 16 - PI / 2) * 0.35, about -0.34, before normalising.
            Vec3 direction = shard.flying() ? shard.direction
                    : new Vec3(Math.sin((shard.index + 0.5) * Math.PI / pool.shards.length
                    - Math.PI / 2.0) * 0.35, 1.0, 0.1).m_82541_();
            Vec3 side = direction.m_82537_(UP);
            // A second reference vector is used when the first side is nearly zero-length, and
            // thickness completes a third axis from side and direction.
            if (side.m_82556_() < 0.01) side = direction.m_82537_(new Vec3(0, 0, 1));
            side = side.m_82541_();
            Vec3 thickness = side.m_82537_(direction).m_82541_();
            double size = shard.flying()
                    ? 0.45 + (shard.index % 4) * 0.06
                    : 0.28 + (shard.index % 4) * 0.035;
            // A full mesh needs 6 units; with less left, the shard falls back to one atlas quad
            // whose frame is index % 3 of 3.
            if (fullModel && budget >= 6) {
                mesh(buffer, matrix, center, direction, side, thickness, size, local);
                budget -= 6;
            } else {
                Vec3 up = direction.m_82490_(size * 0.5);
                Vec3 right = side.m_82490_(size * 0.27);
                AwakenedAtlasBatch.uvQuad(buffer, matrix, center.m_82546_(right).m_82549_(up),
                        center.m_82546_(right).m_82546_(up), center.m_82549_(right).m_82546_(up),
                        center.m_82549_(right).m_82549_(up), shard.index % 3, 3, local);
                budget--;
            }
            // glint at the shard tip while it charges
            float charge = pool.chargeGlow(shard.index, pool.time() + partial);
            if (charge > 0.0f && budget > 0) {
                Vec3 start = center.m_82549_(direction.m_82490_(size * 0.62));
                Vec3 along = direction.m_82490_(0.07 + charge * 0.06);
                Vec3 wide = side.m_82490_(0.025 + charge * 0.025);
                solid(buffer, matrix, start.m_82549_(along), start.m_82549_(wide),
                        start.m_82546_(along), start.m_82546_(wide), local * charge, 0xfff5fb);
                budget--;
            }
            if (shard.flying()) {
                // Trail length is capped by the recorded history and by quality at 2, 4 or 6
                // points.
                int limit = Math.min(shard.history, quality == 0 ? 2 : quality == 1 ? 4 : 6);
                Vec3 last = center;
                for (int i = 0; i < limit && budget > 0; i++) {
                    Vec3 point = shard.trail[i];
                    if (point == null) break;
                    Vec3 spanVector = last.m_82546_(point);
                    // Segments outside these bounds are skipped without drawing, but last still
                    // advances so the next segment starts from the skipped point.
                    if (spanVector.m_82556_() < 0.0001 || spanVector.m_82556_() > 16.0) {
                        last = point;
                        continue;
                    }
                    // Width and opacity taper linearly with i, e.g. at limit 4 the third segment
                    // gets half of each.
                    Vec3 side2 = side.m_82490_(0.022 * (1.0 - (double) i / limit));
                    solid(buffer, matrix, last.m_82549_(side2), point.m_82549_(side2),
                            point.m_82546_(side2), last.m_82546_(side2),
                            local * 0.32f * (1.0f - (float) i / limit), 0xffd1e6);
                    budget--;
                    last = point;
                }
            }
        }
        budget = SakuraRecallVisual.draw(buffer, matrix, pool, pool.time() + partial, alpha,
                quality, budget);
        for (SakuraShardPool.Group group : pool.groups) {
            if (group == null || !group.confirmed) continue;
            double life = pool.time() + partial - group.confirmedAt;
            // Crosses last 3 time units after confirmation, start at 0.48 of alpha, and need 2
            // units so both bars draw.
            if (life < 0.0 || life >= 3.0 || budget < 2) continue;
            float local = (float) ((1.0 - life / 3.0) * 0.48) * alpha;
            Vec3 cross = new Vec3(0.22, 0.14, 0);
            Vec3 other = new Vec3(-0.22, 0.14, 0);
            Vec3 thick = new Vec3(0, 0.012, 0.012);
            solid(buffer, matrix, group.hitPosition.m_82546_(cross).m_82549_(thick),
                    group.hitPosition.m_82549_(cross).m_82549_(thick),
                    group.hitPosition.m_82549_(cross).m_82546_(thick),
                    group.hitPosition.m_82546_(cross).m_82546_(thick), local, 0xfff6fb);
            solid(buffer, matrix, group.hitPosition.m_82546_(other).m_82549_(thick),
                    group.hitPosition.m_82549_(other).m_82549_(thick),
                    group.hitPosition.m_82549_(other).m_82546_(thick),
                    group.hitPosition.m_82546_(other).m_82546_(thick), local, 0xfff6fb);
            budget -= 2;
        }
        return budget;
    }

    private static void mesh(BufferBuilder buffer, Matrix4f matrix, Vec3 center, Vec3 direction,
                             Vec3 side, Vec3 thickness, double size, float alpha) {
        // Six quads: front and back diamonds from a tip 0.62 ahead, a heel 0.38 behind and wings
        // 0.13 to each side, set 0.008 apart along thickness, plus four edge strips joining them,
        // each in its own shade.
        Vec3 tip = center.m_82549_(direction.m_82490_(size * 0.62));
        Vec3 heel = center.m_82546_(direction.m_82490_(size * 0.38));
        Vec3 wingA = center.m_82549_(side.m_82490_(size * 0.13));
        Vec3 wingB = center.m_82546_(side.m_82490_(size * 0.13));
        Vec3 facet = thickness.m_82490_(0.008);
        solid(buffer, matrix, tip.m_82549_(facet), wingA.m_82549_(facet),
                heel.m_82549_(facet), wingB.m_82549_(facet), alpha, 0xffd0e3);
        solid(buffer, matrix, tip.m_82546_(facet), wingB.m_82546_(facet),
                heel.m_82546_(facet), wingA.m_82546_(facet), alpha, 0xba7392);
        solid(buffer, matrix, tip.m_82549_(facet), tip.m_82546_(facet),
                wingA.m_82546_(facet), wingA.m_82549_(facet), alpha, 0xfff5fa);
        solid(buffer, matrix, wingA.m_82549_(facet), wingA.m_82546_(facet),
                heel.m_82546_(facet), heel.m_82549_(facet), alpha, 0xfceaf2);
        solid(buffer, matrix, heel.m_82549_(facet), heel.m_82546_(facet),
                wingB.m_82546_(facet), wingB.m_82549_(facet), alpha, 0xd792b0);
        solid(buffer, matrix, wingB.m_82549_(facet), wingB.m_82546_(facet),
                tip.m_82546_(facet), tip.m_82549_(facet), alpha, 0xffffff);
    }

    static void solid(BufferBuilder buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                      float alpha, int rgb) {
        VfxPrimitives.texturedQuad(buffer, matrix, a, b, c, d, WHITE_U, WHITE_V,
                WHITE_U, WHITE_V, alpha, rgb);
    }
}
