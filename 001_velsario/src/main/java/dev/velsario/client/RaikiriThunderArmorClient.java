/*
 * Keeps short-lived lightning arcs around each visible player who has the thunder armor effect,
 * and draws them. The tick handler spawns, ages and evicts arcs per player in game ticks,
 * `discharge` adds an extra pair of arcs when a matching packet lands on a player, and the render
 * handler turns each live arc into camera-facing ribbons. All three share `OWNERS` and `current`.
 * The map is emptied whenever the client level changes or the effect is turned off, and
 * `discharge` and `render` do nothing unless `current` matches the live level. Arc points are
 * stored relative to the player, and positions are resolved only at render time.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.easteregg.RaikiriThunderArmorEffect;
import dev.velsario.network.AwakenedBladeVfxPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class RaikiriThunderArmorClient {
    private RaikiriThunderArmorClient() {
    }

    /**
     * One polyline in local space, and the width at its first point.
     */
    private record Stroke(Vec3[] points, float width) {
    }

    /**
     * `born` is a game time and `life` a count of ticks. `body` holds the strokes drawn around
     * another player, and `hand` the strokes drawn in the local first-person view.
     */
    private record Arc(long born, int life, List<Stroke> body, List<Stroke> hand) {
    }

    private static final class Owner {
        /**
         * Arcs are kept oldest first, so eviction always removes index 0.
         */
        final List<Arc> arcs = new ArrayList<>(4);
        /**
         * Game time at which the next regular arc may spawn.
         */
        long next;
        /**
         * Game time of the last discharge, so two packets in one tick add arcs only once.
         */
        long lastPulse = Long.MIN_VALUE;
    }

    private static final Map<UUID, Owner> OWNERS = new HashMap<>();
    private static ClientLevel current;

    /**
     * The most arcs a player may hold: 2 at the lowest quality setting, 4 otherwise.
     */
    private static int cap() {
        return ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get() == 0 ? 2 : 4;
    }

    private static void add(final Owner owner, final RandomSource random, final long now, final boolean burst) {
        // Trims below the cap before adding, so the list never exceeds the cap afterwards.
        while (owner.arcs.size() >= cap()) {
            owner.arcs.remove(0);
        }
        final double angle = random.m_188500_() * Math.PI * 2.0D;
        // Body arcs start on a ring 0.42 to 0.54 out from the player axis, at a height of 0.45 to
        // 1.40.
        final double radius = 0.42D + random.m_188500_() * 0.12D;
        final double height = 0.45D + random.m_188500_() * 0.95D;
        final Vec3 start = new Vec3(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
        // Arcs starting above 1.1 run downward by 0.55 to 0.85, and lower ones run upward by 0.50
        // to 0.85, which keeps them around the torso.
        final double rise = height > 1.1D ? -0.55D - random.m_188500_() * 0.30D : 0.50D + random.m_188500_() * 0.35D;
        final Vec3 end = start.m_82520_(Math.cos(angle) * 0.20D, rise, Math.sin(angle) * 0.20D);
        final boolean branch = ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get() > 0;
        final float width = burst ? 0.019F : 0.014F;
        final List<Stroke> body = shape(random, start, end, width, branch);
        final double side = random.m_188499_() ? 1.0D : -1.0D;
        // Hand points are in camera space: x is left or right per `side`, y is below the eye, and
        // z is 0.65 ahead.
        final Vec3 handStart = new Vec3(side * (0.29D + random.m_188500_() * 0.12D), -0.22D - random.m_188500_() * 0.16D, 0.65D);
        final Vec3 handEnd = handStart.m_82520_(side * 0.11D, -0.20D - random.m_188500_() * 0.12D, 0.06D);
        final List<Stroke> hand = shape(random, handStart, handEnd, width * 0.65F, branch);
        // Lifetime is 4 plus a random value bounded by 4, in ticks.
        owner.arcs.add(new Arc(now, 4 + random.m_188503_(4), body, hand));
    }

    /**
     * Builds a 7-point zigzag between the two ends, plus an optional fork branching off the middle
     * point.
     */
    private static List<Stroke> shape(final RandomSource random, final Vec3 start, final Vec3 end, final float width, final boolean branch) {
        final Vec3[] points = new Vec3[7];
        points[0] = start;
        points[6] = end;
        for (int i = 1; i < 6; i++) {
            // The jitter scale peaks at the middle point (i = 3: 0.12, giving ±0.12 horizontally
            // and ±0.06 vertically) and shrinks toward the ends, so the ends stay fixed.
            final double noise = Math.sin(i * Math.PI / 6.0D) * 0.12D;
            points[i] = start.m_165921_(end, i / 6.0D).m_82520_((random.m_188500_() - 0.5D) * noise * 2.0D, (random.m_188500_() - 0.5D) * noise, (random.m_188500_() - 0.5D) * noise * 2.0D);
        }
        if (!branch) {
            return List.of(new Stroke(points, width));
        }
        final Vec3 fork = points[3];
        final Vec3 tip = fork.m_82520_((random.m_188500_() - 0.5D) * 0.5D, (random.m_188500_() - 0.5D) * 0.5D, (random.m_188500_() - 0.5D) * 0.5D);
        // The fork is a three-point stroke at 60% width from point 3 toward a random tip up to
        // 0.25 away on each axis.
        return List.of(new Stroke(points, width), new Stroke(new Vec3[]{fork, fork.m_165921_(tip, 0.5D).m_82520_(0.04D, -0.03D, 0.02D), tip}, width * 0.6F));
    }

    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        final Minecraft mc = Minecraft.m_91087_();
        // A changed or null level drops all arcs, so none carry over between worlds.
        if (current != mc.f_91073_) {
            OWNERS.clear();
            current = mc.f_91073_;
        }
        if (mc.f_91073_ == null) {
            return;
        }
        // Turning the effect off, or setting intensity to zero, also clears state, so no stale
        // arcs show when it is turned back on.
        if (!ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get() || ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get() <= 0.0D) {
            OWNERS.clear();
            return;
        }
        // While paused nothing is spawned or expired.
        if (mc.m_91104_()) {
            return;
        }
        final long now = mc.f_91073_.m_46467_();
        final double max = Math.min(32.0D, ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get());
        final int limit = Math.min(16, ClientVisualConfig.BLADE_COMBAT_VFX_MAX_EFFECTS.get());
        final Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        final Set<UUID> seen = new HashSet<>();
        final ArrayList<AbstractClientPlayer> players = new ArrayList<>(mc.f_91073_.m_6907_());
        // The local player is handled first, the rest nearest first
        players.sort(Comparator.comparingDouble(p -> p == mc.f_91074_ ? -1.0D : p.m_20238_(eye)));
        for (final AbstractClientPlayer player : players) {
            // `seen` counts only players that passed the filter, so at most `limit` players (16 or
            // fewer) keep arcs; any others are dropped by the retainAll below.
            if (seen.size() >= limit) {
                break;
            }
            final MobEffectInstance effect = player.m_21124_(RaikiriThunderArmorEffect.ARMOR.get());
            if (effect == null || !player.m_6084_() || player.m_20145_() || player.m_20238_(eye) > max * max) {
                continue;
            }
            seen.add(player.m_20148_());
            Owner owner = OWNERS.get(player.m_20148_());
            // The seed mixes the player id with the game time, so each player gets a different but
            // repeatable random sequence each tick.
            final RandomSource random = RandomSource.m_216335_(player.m_20148_().getLeastSignificantBits() ^ (now * -7046029254386353131L));
            if (owner == null) {
                owner = new Owner();
                OWNERS.put(player.m_20148_(), owner);
                // A player newly seen with more than 150 ticks of effect left starts with a full
                // set of arcs; otherwise one arc.
                final int count = effect.m_19557_() > 150 ? cap() : 1;
                for (int i = 0; i < count; i++) {
                    add(owner, random, now, true);
                }
                owner.next = now + 2L;
            }
            // Arcs born after `now` are removed too, which covers the game time moving backwards.
            owner.arcs.removeIf(arc -> now - arc.born >= arc.life || now < arc.born);
            // Trims again in case the cap dropped after a quality change.
            while (owner.arcs.size() > cap()) {
                owner.arcs.remove(0);
            }
            if (now >= owner.next) {
                add(owner, random, now, false);
                if (random.m_188501_() < 0.18F && cap() > 2) {
                    add(owner, random, now, true);
                }
                // Regular arcs then spawn every 1 to 3 ticks; extra bursts happen on 18% of spawns
                // and only when the cap is 4.
                owner.next = now + 1L + random.m_188503_(3);
            }
        }
        // Owners not seen this tick (out of range, effect gone, or over the limit) lose their
        // arcs.
        OWNERS.keySet().retainAll(seen);
    }

    /**
     * Reacts only to one packet combination. It gives two burst arcs to the first tracked player
     * whose bounding-box point lies within 0.4 blocks (squared distance 0.16) of the packet
     * position.
     */
    static void discharge(final AwakenedBladeVfxPacket packet) {
        final Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || current != mc.f_91073_ || packet.soul() != 4 || packet.type() != 7 || packet.variant() != 2) {
            return;
        }
        final Vec3 from = new Vec3(packet.x(), packet.y(), packet.z());
        final long now = mc.f_91073_.m_46467_();
        for (final AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
            final Owner owner = OWNERS.get(player.m_20148_());
            if (owner == null || owner.lastPulse == now || !player.m_21023_(RaikiriThunderArmorEffect.ARMOR.get()) || player.m_20191_().m_82399_().m_82557_(from) > 0.16D) {
                continue;
            }
            owner.lastPulse = now;
            final RandomSource random = RandomSource.m_216335_(player.m_20148_().getMostSignificantBits() ^ now);
            add(owner, random, now, true);
            add(owner, random, now, true);
            // Only one player is pulsed per packet.
            break;
        }
    }

    @SubscribeEvent
    public static void render(final RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || !ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()) {
            return;
        }
        final Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || current != mc.f_91073_ || OWNERS.isEmpty()) {
            return;
        }
        final float intensity = ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get().floatValue();
        if (intensity <= 0.0F) {
            return;
        }
        final Vec3 cam = e.getCamera().m_90583_();
        final double max = Math.min(32.0D, ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get());
        final PoseStack poses = e.getPoseStack();
        final MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        boolean open = false;
        // The pose is pushed here and popped in the inner finally, so it is restored even if
        // drawing throws.
        poses.m_85836_();
        try {
            // Translating by the negated camera position lets ribbons be built from world
            // coordinates.
            poses.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            final Matrix4f matrix = poses.m_85850_().m_252922_();
            for (final AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
                final Owner owner = OWNERS.get(player.m_20148_());
                if (owner == null || !player.m_6084_() || player.m_20145_() || !player.m_21023_(RaikiriThunderArmorEffect.ARMOR.get()) || player.m_20238_(cam) > max * max) {
                    continue;
                }
                // First-person view of the local player draws the hand arcs
                final boolean local = player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
                // Other players are culled against a box grown by 0.8 in each direction so arcs
                // reaching outside the body still draw; the local first-person view skips the
                // cull.
                if (!local && !e.getFrustum().m_113029_(player.m_20191_().m_82400_(0.8D))) {
                    continue;
                }
                // The local hand view is anchored at the camera; other players use their position
                // interpolated by the partial tick.
                final Vec3 base = local ? cam : new Vec3(Mth.m_14139_(e.getPartialTick(), player.f_19854_, player.m_20185_()), Mth.m_14139_(e.getPartialTick(), player.f_19855_, player.m_20186_()), Mth.m_14139_(e.getPartialTick(), player.f_19856_, player.m_20189_()));
                // Body yaw is interpolated and converted from degrees to radians.
                final float yaw = Mth.m_14189_(e.getPartialTick(), player.f_20884_, player.f_20883_) * 0.017453292F;
                int done = 0;
                // Walks newest first. The first-person view draws at most 2 arcs, and players
                // farther than 16 blocks (squared distance 256) draw only 1.
                for (int i = owner.arcs.size() - 1; i >= 0; i--) {
                    if (local && done >= 2 || player.m_20238_(cam) > 256.0D && done >= 1) {
                        break;
                    }
                    final Arc arc = owner.arcs.get(i);
                    // Age includes the partial tick, so the fade is smooth between ticks.
                    final double age = mc.f_91073_.m_46467_() - arc.born + e.getPartialTick();
                    if (age < 0.0D || age >= arc.life) {
                        continue;
                    }
                    // Alpha holds at 1 until the last 2 ticks of life and then fades linearly;
                    // with life 5 and age 4 it is 0.5. The first-person view is dimmed further to
                    // 80%.
                    final float alpha = (float) Math.min(1.0D, (arc.life - age) / 2.0D) * Math.min(1.0F, intensity) * (local ? 0.8F : 1.0F);
                    final VertexConsumer vertices = buffers.m_6299_(RenderType.m_110502_());
                    // Marks that a buffer was requested, so the batch is ended only if something
                    // was drawn.
                    open = true;
                    for (final Stroke stroke : (local ? arc.hand : arc.body)) {
                        for (int j = 1; j < stroke.points.length; j++) {
                            final Vec3 start = world(stroke.points[j - 1], base, yaw, local, e);
                            final Vec3 end = world(stroke.points[j], base, yaw, local, e);
                            // The width tapers along the stroke to 45% at its last point.
                            final double width = stroke.width * (1.0D - 0.55D * j / (stroke.points.length - 1.0D));
                            // A wide dim halo at 3x width is drawn first, then the bright core
                            // over it.
                            ribbon(vertices, matrix, cam, start, end, width * 3.0D, alpha * 0.22F, false);
                            ribbon(vertices, matrix, cam, start, end, width, alpha, true);
                        }
                    }
                    done++;
                }
            }
        } finally {
            try {
                // Ends the batch this method drew into before the pose is restored.
                if (open) {
                    buffers.m_109912_(RenderType.m_110502_());
                }
            } finally {
                poses.m_85849_();
            }
        }
    }

    /**
     * Places a stored local point in the world. For other players it is rotated by the negated
     * body yaw and added to their position. For the first-person view it is expanded along the
     * camera's three axis vectors, with x negated, and added to the camera position.
     */
    private static Vec3 world(final Vec3 point, final Vec3 base, final float yaw, final boolean local, final RenderLevelStageEvent e) {
        if (!local) {
            return base.m_82549_(point.m_82524_(-yaw));
        }
        final Camera camera = e.getCamera();
        return base.m_82549_(new Vec3(camera.m_252775_()).m_82490_(-point.f_82479_)).m_82549_(new Vec3(camera.m_253028_()).m_82490_(point.f_82480_)).m_82549_(new Vec3(camera.m_253058_()).m_82490_(point.f_82481_));
    }

    /**
     * Emits one quad of half-width `width` along a-b, turned to face the camera. A near-zero side
     * vector, such as a segment pointing at the camera, emits nothing.
     */
    private static void ribbon(final VertexConsumer out, final Matrix4f matrix, final Vec3 cam, final Vec3 a, final Vec3 b, final double width, final float alpha, final boolean bright) {
        final Vec3 side = b.m_82546_(a).m_82537_(cam.m_82546_(a));
        if (side.m_82556_() < 1.0E-10D) {
            return;
        }
        final Vec3 offset = side.m_82541_().m_82490_(width);
        vertex(out, matrix, a.m_82549_(offset), alpha, bright);
        vertex(out, matrix, b.m_82549_(offset), alpha, bright);
        vertex(out, matrix, b.m_82546_(offset), alpha, bright);
        vertex(out, matrix, a.m_82546_(offset), alpha, bright);
    }

    private static void vertex(final VertexConsumer out, final Matrix4f matrix, final Vec3 point, final float alpha, final boolean bright) {
        // Colour is fixed: `bright` selects a near-white value, and otherwise a deeper blue is
        // used for the halo. Only alpha varies.
        out.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_).m_85950_(bright ? 0.90F : 0.25F, bright ? 0.98F : 0.65F, 1.0F, alpha).m_5752_();
    }
}
