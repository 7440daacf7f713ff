/*
 * Draws the recall effect of a SakuraShardPool as flat line quads between the pool's anchor and
 * crown, in up to four phases read from the pool: charge build-up, release beam, impact collapse
 * and closing bloom. Each quad costs one unit of the integer budget, loops stop once it hits zero,
 * and the remainder is returned so the caller can keep drawing with it. Quality 0 selects smaller
 * counts throughout, and the recall tier scales counts, radii, widths and opacity.
 */
package dev.velsario.client.sakura;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class SakuraRecallVisual {
    static int draw(BufferBuilder buffer, Matrix4f matrix, SakuraShardPool pool, double time,
                    float alpha, int quality, int budget) {
        // With no target or a canceled recall nothing is drawn and the budget comes back
        // untouched; otherwise each phase has its own age window, so phases can overlap in one
        // frame.
        if (pool.recallTarget() == null || pool.recallCanceled()) return budget;
        Vec3 crown = pool.recallCrown();
        Vec3 anchor = pool.recallTarget();
        int tier = pool.recallTier();
        // spiral strands between the anchor and the crown
        if (pool.charging(time)) {
            // Two strands at quality 0, otherwise 4 + 2 * tier, e.g. 10 at tier 3; each has nine
            // points and so up to eight segments, with strand phases spaced by a fixed 2.399.
            int strands = quality == 0 ? 2 : 4 + tier * 2;
            for (int strand = 0; strand < strands && budget > 0; strand++) {
                double phase = time * 0.12 + strand * 2.399;
                Vec3 last = null;
                for (int point = 0; point <= 8 && budget > 0; point++) {
                    double raw = point / 8.0;
                    double angle = phase + raw * Math.PI * 3.0;
                    // Radius narrows linearly along the strand, e.g. at tier 1 from 0.50 at raw 0
                    // to 0.10 at raw 1, while the angle turns through one and a half full turns.
                    double radius = (0.28 + tier * 0.12) * (1.0 - raw) + 0.10;
                    Vec3 post = anchor.m_165921_(crown, raw)
                            .m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                    // The first point only seeds last; opacity rises from 0.15 to 0.50 of alpha
                    // along the strand, and even strands take the darker colour.
                    if (last != null) budget = line(buffer, matrix, last, post,
                            0.013 + tier * 0.004, alpha * (float) (0.15 + 0.35 * raw),
                            strand % 2 == 0 ? 0xff8dc5 : 0xffe6f4, budget);
                    last = post;
                }
            }
            // ground circle below the anchor
            for (int i = 0; i < (quality == 0 ? 12 : 24) && budget > 0; i++) {
                // Each step draws a 0.13 radian chord on a 0.65 circle 0.55 below the anchor; with
                // 24 steps about 0.26 radians apart the chords cover half the circle, so the ring
                // looks dashed and turns at -0.08 radians per time unit.
                double angle = i * Math.PI * 2.0 / (quality == 0 ? 12 : 24) - time * 0.08;
                Vec3 ring0 = anchor.m_82520_(Math.cos(angle) * 0.65, -0.55, Math.sin(angle) * 0.65);
                Vec3 ring1 = anchor.m_82520_(Math.cos(angle + 0.13) * 0.65, -0.55, Math.sin(angle + 0.13) * 0.65);
                budget = line(buffer, matrix, ring0, ring1, 0.018, alpha * 0.4F, 0xffd3ea, budget);
            }
            // broken rings around the crown, more of them at higher tiers
            int rings = quality == 0 ? 1 : 1 + (tier >= 2 ? 1 : 0) + (tier == 3 ? 1 : 0);
            int arcPoints = quality == 0 ? 12 : 24;
            // rings is 1 at quality 0, otherwise one more at tier 2 and another at tier 3; (ring -
            // 1) * 0.18 stacks them at -0.18, 0 and +0.18.
            for (int ring = 0; ring < rings; ring++) {
                double radius = 0.45 + ring * 0.16 + Math.sin(time * 0.8 + ring * 2.0) * 0.025;
                for (int point = 0; point < arcPoints && budget > 0; point++) {
                    // Every seventh slot is skipped to break the ring; the gaps shift by one slot
                    // every 3 time units and are staggered by 3 per ring.
                    if ((point + (int) (time / 3.0) + ring * 3) % 7 == 0) continue;
                    double angle = point * Math.PI * 2.0 / arcPoints + time * (ring % 2 == 0 ? 0.07 : -0.09);
                    double end = angle + Math.PI * 2.0 / arcPoints * 0.85;
                    Vec3 origin = crown.m_82520_(Math.cos(angle) * radius,
                            (ring - 1) * 0.18 + Math.sin(angle * 2.0 + time * 0.2) * 0.04,
                            Math.sin(angle) * radius);
                    Vec3 terminus = crown.m_82520_(Math.cos(end) * radius,
                            (ring - 1) * 0.18 + Math.sin(end * 2.0 + time * 0.2) * 0.04,
                            Math.sin(end) * radius);
                    budget = line(buffer, matrix, origin, terminus, 0.009 + tier * 0.003,
                            alpha * (0.22F + tier * 0.13F), 0xffd2ea, budget);
                }
            }
            // sparks drifting outward from the crown
            int sparks = quality == 0 ? 2 : 2 + tier * 2;
            for (int spark = 0; spark < sparks && budget > 0; spark++) {
                // Each spark repeats every 9 - tier time units, offset per spark by 0.618 of a
                // period; age is the fraction through the current period, and floor(cycle) in the
                // angle gives a new direction each period.
                double cycle = time / (9 - tier) + spark * 0.618;
                double age = cycle - Math.floor(cycle);
                double angle = spark * 2.399 + Math.floor(cycle) * 1.731;
                double reach = 0.18 + tier * 0.16;
                Vec3 law = new Vec3(Math.cos(angle), Math.sin(angle * 3.0) * 0.35, Math.sin(angle));
                Vec3 farshard = crown.m_82549_(law.m_82490_(0.38 + age * reach));
                Vec3 tail = farshard.m_82549_(law.m_82490_(0.08 + age * 0.14))
                        .m_82520_(0.0, -age * age * 0.15, 0.0);
                // Opacity follows sin(age * PI), fading in and out, and the tail sags by age
                // squared times 0.15, e.g. 0.0375 at age 0.5.
                budget = line(buffer, matrix, farshard, tail, 0.012,
                        alpha * (float) Math.sin(age * Math.PI) * (0.2F + tier * 0.16F),
                        spark % 3 == 0 ? 0xfff7fc : 0xff83be, budget);
            }
            // tier 2+: flickering cross at the crown
            if (tier >= 2 && budget >= 2) {
                // pulse swings between 0.10 and 0.80; requiring 2 budget units keeps both bars of
                // the cross together.
                double pulse = 0.45 + 0.35 * Math.sin(time * 2.37);
                budget = line(buffer, matrix, crown.m_82520_(0.0, -0.36, 0.0), crown.m_82520_(0.0, 0.36, 0.0),
                        0.018, alpha * (float) pulse, 0xfff5fb, budget);
                budget = line(buffer, matrix, crown.m_82520_(-0.2, 0.0, 0.0), crown.m_82520_(0.2, 0.0, 0.0),
                        0.012, alpha * 0.45F, 0xffc6e1, budget);
            }
        }
        // release: beam from the crown to the anchor
        double rushAge = pool.releaseAge(time);
        // The release lasts 4 time units; wave peaks at rushAge 2 and scales both the core beam
        // and a wider offset beam drawn at 0.35 of its strength.
        if (rushAge >= 0.0 && rushAge < 4.0 && budget >= 2) {
            float wave = alpha * (float) Math.sin(Math.min(1.0, rushAge / 4.0) * Math.PI);
            budget = line(buffer, matrix, crown, anchor, 0.055 + tier * 0.018, wave, 0xfff1fa, budget);
            budget = line(buffer, matrix, crown.m_82520_(0.08, 0.0, 0.0), anchor.m_82520_(0.08, 0.0, 0.0),
                    0.08, wave * 0.35F, 0xff7fb9, budget);
        }
        // impact: collapsing streaks at the anchor
        double hitAge = pool.recallHitAge(time);
        double bloomAge = pool.recallBloomAge(time);
        if (hitAge >= 0.0 && hitAge < 3.0) {
            // collapse falls from 1 to 0 over 3 time units, so radius shrinks from 0.58 to 0.08,
            // and each streak runs from 1.8 times radius in to radius.
            double collapse = 1.0 - hitAge / 3.0;
            double radius = 0.08 + collapse * 0.5;
            for (int i = 0; i < (quality == 0 ? 6 : 12) && budget > 0; i++) {
                double angle = i * 2.399;
                Vec3 direction = new Vec3(Math.cos(angle), Math.sin(angle * 1.7) * 0.6, Math.sin(angle));
                Vec3 streak0 = anchor.m_82549_(direction.m_82490_(radius * 1.8));
                Vec3 streak1 = anchor.m_82549_(direction.m_82490_(radius));
                budget = line(buffer, matrix, streak0, streak1, 0.025, alpha, 0xfff2fa, budget);
            }
            budget = line(buffer, matrix, anchor.m_82520_(0.0, -radius, 0.0),
                    anchor.m_82520_(0.0, radius, 0.0), radius * 0.3, alpha, 0xffffff, budget);
        }
        if (bloomAge >= 0.0 && bloomAge < 12.0) {
            // raw runs 0 to 1 over 12 time units; ease is a cubic ease-out, e.g. 0.875 at raw 0.5,
            // while fade drops quadratically to 0.25 of alpha there.
            double raw = bloomAge / 12.0;
            double ease = 1.0 - Math.pow(1.0 - raw, 3.0);
            double radius = (1.4 + tier * 0.35) * ease;
            int spiral = quality == 0 ? 12 : 24;
            int harmonics = quality == 0 ? 1 : 2;
            float fade = alpha * (float) ((1.0 - raw) * (1.0 - raw));
            for (int harmonic = 0; harmonic < harmonics; harmonic++) {
                for (int point = 0; point < spiral && budget > 0; point++) {
                    double angle = point * Math.PI * 2.0 / spiral;
                    double nextAngle = (point + 1) * Math.PI * 2.0 / spiral;
                    // Harmonic 0 is a full-radius ring 0.25 below the anchor; harmonic 1, only
                    // above quality 0, sits 0.25 above at 0.72 of the radius.
                    double arm = 0.15 + radius * (harmonic == 0 ? 1.0 : 0.72);
                    Vec3 post = anchor.m_82520_(Math.cos(angle) * arm,
                            -0.25 + harmonic * 0.5, Math.sin(angle) * arm);
                    Vec3 next = anchor.m_82520_(Math.cos(nextAngle) * arm,
                            -0.25 + harmonic * 0.5, Math.sin(nextAngle) * arm);
                    budget = line(buffer, matrix, post, next,
                            (0.07 + tier * 0.018) * (1.0 - raw),
                            fade,
                            harmonic == 0 ? 0xff93c8 : 0xfff0fa, budget);
                }
            }
            int vortex = quality == 0 ? 8 : 16 + tier * 4;
            for (int index = 0; index < vortex && budget > 0; index++) {
                double angle = index * 2.399;
                // index % 4 picks one of four bands from 0.65 to 1.01 of radius; each arm is two
                // segments through 0.4, 0.8 and 1.0 of that magnitude, the tip rising with ease
                // and dropping by raw squared times 0.5.
                double magnitude = radius * (0.65 + (index % 4) * 0.12);
                Vec3 rise0 = anchor.m_82520_(Math.cos(angle) * magnitude * 0.4, 0.0,
                        Math.sin(angle) * magnitude * 0.4);
                Vec3 rise1 = anchor.m_82520_(Math.cos(angle) * magnitude * 0.8,
                        ease * (0.5 + tier * 0.25), Math.sin(angle) * magnitude * 0.8);
                Vec3 tip = anchor.m_82520_(Math.cos(angle) * magnitude,
                        ease * (1.0 + tier * 0.4) - raw * raw * 0.5, Math.sin(angle) * magnitude);
                budget = line(buffer, matrix, rise0, rise1, 0.04 * (1.0 - raw),
                        fade * 0.7F, 0xff8cbe, budget);
                budget = line(buffer, matrix, rise1, tip, 0.025 * (1.0 - raw),
                        fade, 0xffe1f0, budget);
                if (quality > 0 && budget > 0) {
                    // The petal goes through solid directly rather than line, so the budget is
                    // decremented by hand to keep the count right.
                    Vec3 petal = tip.m_82520_(0.0, -raw * 0.6, 0.0);
                    Vec3 side = new Vec3(0.045, 0.0, 0.025);
                    SakuraShardRenderer.solid(buffer, matrix,
                            petal.m_82520_(0, 0.1, 0), petal.m_82549_(side),
                            petal.m_82520_(0, -0.1, 0), petal.m_82546_(side),
                            fade * 0.7F, 0xffbedc);
                    budget--;
                }
            }
            if (bloomAge < 2.0) {
                budget = line(buffer, matrix, anchor.m_82520_(-0.8, -0.3, 0), anchor.m_82520_(0.8, 0.3, 0),
                        0.06, fade, 0xffffff, budget);
                budget = line(buffer, matrix, anchor.m_82520_(0.8, -0.3, 0), anchor.m_82520_(-0.8, 0.3, 0),
                        0.06, fade, 0xffffff, budget);
            }
        }
        return budget;
    }

    private static int line(BufferBuilder buffer, Matrix4f matrix, Vec3 from, Vec3 to, double width,
                            float alpha, int rgb, int budget) {
        // A spent budget draws nothing and is returned unchanged; otherwise one quad is drawn and
        // the budget drops by one.
        if (budget <= 0) return budget;
        Vec3 forward = to.m_82546_(from);
        Vec3 side = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // A near-zero side vector would give a zero-width quad, so a second reference vector is
        // tried before scaling side to width.
        if (side.m_82556_() < 0.0001) side = forward.m_82537_(new Vec3(0.0, 0.0, 1.0));
        side = side.m_82541_().m_82490_(width);
        SakuraShardRenderer.solid(buffer, matrix, from.m_82549_(side), to.m_82549_(side),
                to.m_82546_(side), from.m_82546_(side), alpha, rgb);
        return budget - 1;
    }

    private SakuraRecallVisual() {}
}
