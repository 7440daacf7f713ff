/*
 * Draws client-side blood threads that run from a player's blade tip to the targets named in
 * thread packets, plus puffs of mist when targets are struck or dissolve. accept keeps one State
 * per owner and queues mists and corpse-hiding timers. capture runs while the blade renders and
 * turns a blade-frame point into a world offset from the owner. stage saves the camera matrices at
 * AFTER_SKY, then at AFTER_PARTICLES expires old entries and draws threads and mists through line
 * and vertex. All state is static and is reset by checkWorld when the level changes.
 */
package dev.velsario.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.network.AkatsukiThreadPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class AkatsukiThreadVisual {
    /**
     * One entry per owner UUID; insertion order makes the first key the oldest, which accept
     * evicts once 64 are held.
     */
    private static final Map<UUID, State> STATES = new LinkedHashMap<>();
    /**
     * Mist puffs in arrival order, capped at 32 by dropping the head; stage discards each one 30
     * ticks after it was made.
     */
    private static final List<Mist> MISTS = new ArrayList<>();
    /**
     * Maps an entity id to the last game tick during which mistBody hides that entity's corpse.
     */
    private static final Map<Integer, Long> MIST_BODIES = new HashMap<>();
    /**
     * Camera view and projection saved at AFTER_SKY; capture inverts them to map blade-space
     * points back to world space.
     */
    private static final Matrix4f VIEW = new Matrix4f(), PROJECTION = new Matrix4f();
    /**
     * camera is the world camera position, world the level these caches belong to, ready whether
     * the matrices were saved for it, and vertices the per-pass count checked by vertex.
     */
    private static Vec3 camera = Vec3.f_82478_; private static ClientLevel world; private static boolean ready; private static int vertices;
    /**
     * received and phaseAt are the ticks of the last packet and of the last phase change;
     * rootOffset and anchorAt come from capture; deflectPoint and deflectAt come from a DEFLECT
     * packet.
     */
    private static final class State { AkatsukiThreadPacket packet; long received; long phaseAt; Vec3 rootOffset; long anchorAt = -100; Vec3 deflectPoint; long deflectAt;
        State(AkatsukiThreadPacket p, long t) { packet = p; received = phaseAt = t; } }
    /**
     * lethal is true for MIST and false for SNAP; it picks cloud count, size and alpha in mist.
     */
    private record Mist(Vec3 center, float width, float height, long at, long seed, boolean lethal) {}
    /**
     * Zero when combat VFX are off; every draw and sound path checks it before doing work.
     */
    private static float intensity() { return ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get() ? ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get().floatValue() : 0f; }
    // Drops all cached effects whenever the client level changes.
    private static void checkWorld() { ClientLevel current = Minecraft.m_91087_().f_91073_; if (world != current) { world = current; STATES.clear(); MISTS.clear(); MIST_BODIES.clear(); ready = false; } }

    /**
     * Drops packets that arrive with no level or for another dimension, and stamps the rest with
     * the current game tick.
     */
    public static void accept(AkatsukiThreadPacket packet) { checkWorld(); if (world == null || !packet.valid() || !world.m_46472_().m_135782_().equals(packet.dimension())) return; long time = world.m_46467_();
        // An older sequence, or the same sequence with a smaller age, is stale and ignored, so
        // reordered packets cannot roll a thread back.
        State old = STATES.get(packet.owner()); if (old != null && (packet.sequence() < old.packet.sequence() || packet.sequence() == old.packet.sequence() && packet.age() < old.packet.age())) return;
        // DEFLECT never creates a state: it only marks the first target's center on the running
        // sequence, which draw shows for 6 ticks.
        if (packet.phase() == AkatsukiThreadPacket.Phase.DEFLECT) { if (old != null && packet.sequence() == old.packet.sequence() && !packet.targets().isEmpty()) { Vec3 point = packet.targets().get(0).center(); old.deflectPoint = point; old.deflectAt = time; if (intensity() > 0) world.m_7785_(point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, .45f, 1.45f, false); } return; }
        // MIST and SNAP add one puff per target and leave STATES alone; each puff's seed is the
        // sequence plus the entity id. Only MIST hides the body, for 30 ticks.
        if (packet.phase() == AkatsukiThreadPacket.Phase.MIST || packet.phase() == AkatsukiThreadPacket.Phase.SNAP) { if (intensity() > 0) for (var target : packet.targets()) { if (MISTS.size() >= 32) MISTS.remove(0); MISTS.add(new Mist(target.center(), target.width(), target.height(), time, packet.sequence() + target.id(), packet.phase() == AkatsukiThreadPacket.Phase.MIST)); if (packet.phase() == AkatsukiThreadPacket.Phase.MIST) MIST_BODIES.put(target.id(), time + 30); world.m_7785_(target.center().f_82479_, target.center().f_82480_, target.center().f_82481_, packet.phase() == AkatsukiThreadPacket.Phase.MIST ? SoundEvents.f_11913_ : SoundEvents.f_12317_, SoundSource.PLAYERS, packet.phase() == AkatsukiThreadPacket.Phase.MIST ? .65f : .3f, packet.phase() == AkatsukiThreadPacket.Phase.MIST ? .65f : 1.1f, false); } return; }
        // The same sequence updates in place, resetting phaseAt only on a real phase change so the
        // fades restart once; an END for an unknown sequence is dropped, and a new sequence
        // replaces the owner's entry, first evicting the oldest owner when 64 are stored.
        if (old != null && packet.sequence() == old.packet.sequence()) { if (packet.phase() != old.packet.phase()) old.phaseAt = time; old.packet = packet; old.received = time; return; } if (packet.phase() == AkatsukiThreadPacket.Phase.END) return; if (STATES.size() >= 64) STATES.remove(STATES.keySet().iterator().next()); STATES.put(packet.owner(), new State(packet, time)); }

    // Records the blade-tip position in world space as the thread root; in first person the threads are drawn right away.
    static void capture(Player owner, RenderOverrideEvent event, AkatsukiBloodGeometry.Frame frame, float pose, float charge) {
        // ready is needed because VIEW holds nothing usable for this level until AFTER_SKY has
        // filled it.
        checkWorld(); State state = STATES.get(owner.m_20148_()); if (state == null || !ready || intensity() <= 0) return;
        // The held blade's binding tag must match the packet's, so another blade of the same owner
        // shows no threads.
        var tag = event.getStack().m_41783_(); if (tag == null || !tag.m_128469_("blade_tetra_blood_blade").m_128403_("binding") || !state.packet.binding().equals(tag.m_128469_("blade_tetra_blood_blade").m_128342_("binding"))) return;
        boolean ownerView = SenbonzakuraDispersedRender.firstPersonPass();
        // old maps blade pose space back to camera-relative world space; the first-person hand
        // uses its own projection, so multiplying the inverse world projection by the current one
        // makes up the difference.
        Matrix4f old = new Matrix4f(VIEW).invert(); if (ownerView) old.mul(new Matrix4f(PROJECTION).invert().mul(RenderSystem.getProjectionMatrix()));
        old.mul(event.getPoseStack().m_85850_().m_252922_()); Vector3f local = old.transformPosition(frame.point(2.25f * charge / pose, .75f, 0, 0));
        // Rejects non-finite results and any anchor more than 8 blocks (64 squared) from the
        // owner's position.
        Vec3 anchor = new Vec3(local.x, local.y, local.z).m_82549_(camera); if (!Double.isFinite(anchor.f_82479_) || anchor.m_82557_(owner.m_20182_()) > 64) return;
        // Stored as an offset from the owner so draw can follow the owner's interpolated movement;
        // anchorAt lets stage skip stale anchors.
        state.rootOffset = anchor.m_82546_(owner.m_20182_()); state.anchorAt = world.m_46467_();
        // stage skips the local player in first person, so the threads are drawn here; the output
        // matrix undoes old and applies the camera translation, and vertices restarts its budget.
        if (ownerView) { vertices = 0; Matrix4f output = new Matrix4f(event.getPoseStack().m_85850_().m_252922_()).mul(old.invert()).translate(-(float) camera.f_82479_, -(float) camera.f_82480_, -(float) camera.f_82481_); draw(owner, state,
                event.getBuffer().m_6299_(AkatsukiBloodRenderType.BLOOD), output, Minecraft.m_91087_().getPartialTick()); }
    }

    @SubscribeEvent public static void stage(RenderLevelStageEvent event) {
        checkWorld(); if (world == null) return;
        // Saves the world matrices before entities and blades render, so capture in the same frame
        // can invert them.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) { VIEW.set(event.getPoseStack().m_85850_().m_252922_()); PROJECTION.set(RenderSystem.getProjectionMatrix()); camera = event.getCamera().m_90583_(); ready = true; return; }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return; long now = world.m_46467_();
        // A state lives 60 ticks past its last packet, or 10 ticks after entering END, which
        // matches the fade length in draw; mists last 30 ticks.
        STATES.values().removeIf(state -> now - state.received > 60 || state.packet.phase() == AkatsukiThreadPacket.Phase.END && now - state.phaseAt > 10); MISTS.removeIf(mist -> now - mist.at > 30);
        // Expiry runs before the intensity check, so entries still age out while effects are off.
        MIST_BODIES.values().removeIf(until -> now > until); if (intensity() <= 0) return;
        // All threads and mists share one BLOOD consumer from the main buffer source, flushed at
        // the end of this stage.
        Minecraft mc = Minecraft.m_91087_(); var buffers = mc.m_91269_().m_110104_(); var consumer = buffers.m_6299_(AkatsukiBloodRenderType.BLOOD);
        // Geometry is built in world coordinates, so the pose matrix is shifted by the camera
        // position.
        Matrix4f poseMatrix = new Matrix4f(event.getPoseStack().m_85850_().m_252922_()).translate(-(float) camera.f_82479_, -(float) camera.f_82480_, -(float) camera.f_82481_);
        // A thread is drawn only for a loaded, living player within the configured range whose
        // anchor was captured in the last 2 ticks and whose main-hand binding still matches; the
        // local player in first person is left to capture.
        vertices = 0; double range = ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get(); for (var entry : STATES.entrySet()) { Player player = world.m_46003_(entry.getKey()); if (player == null || !player.m_6084_() || player.m_20145_() || player.m_20238_(camera) > range * range || now - entry.getValue().anchorAt > 2 || player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) continue; var tag = player.m_21205_().m_41783_(); if (tag == null || !tag.m_128469_("blade_tetra_blood_blade").m_128403_("binding") || !entry.getValue().packet.binding().equals(tag.m_128469_("blade_tetra_blood_blade").m_128342_("binding"))) continue; draw(player, entry.getValue(), consumer, poseMatrix, event.getPartialTick()); }
        // The partial tick gives mists a fractional age so they animate between ticks.
        for (var mist : MISTS) if (mist.center.m_82557_(camera) <= range * range) mist(consumer, poseMatrix, mist, now + event.getPartialTick() - mist.at); buffers.m_109912_(AkatsukiBloodRenderType.BLOOD); }

    /**
     * Follows the live entity, interpolated and raised to mid-height; falls back to the packet's
     * center once the entity is gone or dead.
     */
    private static Vec3 center(AkatsukiThreadPacket.Target target, float pose) { Entity live = world.m_6815_(target.id()); if (live == null || !live.m_6084_()) return target.center();
        double x = Mth.m_14139_(pose, live.f_19790_, live.m_20185_()), y = Mth.m_14139_(pose, live.f_19791_, live.m_20186_()) + live.m_20206_() * .5, z = Mth.m_14139_(pose, live.f_19792_, live.m_20189_()); return new Vec3(x, y, z); }

    /**
     * pose is the partial tick; the same routine serves capture's first-person matrix and stage's
     * world matrix.
     */
    private static void draw(Player player, State state, VertexConsumer consumer, Matrix4f matrix, float pose) {
        // RETURN and END fade linearly over 10 ticks from phaseAt: at age 4 the scale is 0.6.
        if (state.rootOffset == null) return; double time = world.m_46467_() + pose, age = time - state.phaseAt; float phaseScale = state.packet.phase() == AkatsukiThreadPacket.Phase.RETURN || state.packet.phase() == AkatsukiThreadPacket.Phase.END ? (float) Math.max(0, 1 - age / 10) : 1;
        // The fade-in counts the packet's age plus ticks since receipt over 12 ticks: age 3
        // received 3 ticks ago gives 0.5.
        float start = (float) Math.min(1, (state.packet.age() + time - state.received) / 12); phaseScale *= start * intensity(); if (phaseScale <= 0) return;
        Vec3 center = new Vec3(Mth.m_14139_(pose, player.f_19790_, player.m_20185_()), Mth.m_14139_(pose, player.f_19791_, player.m_20186_()), Mth.m_14139_(pose, player.f_19792_, player.m_20189_())), root = center.m_82549_(state.rootOffset), forward = player.m_20154_(); double deflectAge = time - state.deflectAt;
        // A deflect shows a bent two-part strand from the root up through a raised midpoint to the
        // deflect point, fading over 6 ticks.
        if (state.deflectPoint != null && deflectAge < 6) { float keep = (float) (1 - deflectAge / 6) * intensity(); Vec3 mid = root.m_165921_(state.deflectPoint, .5).m_82520_(0, .18, 0); line(consumer, matrix, root, mid, .027f * keep, 190, 8, 35, (int) (210 * keep)); line(consumer, matrix, mid, state.deflectPoint, .018f * keep, 255, 75, 95, (int) (245 * keep)); }
        // Horizontal movement along the look direction becomes lag, clamped to ±0.45: a forward
        // speed of 0.2 gives 0.3, and moving backwards gives negative lag, which raises contact
        // below.
        Vec3 velocity = new Vec3(player.m_20185_() - player.f_19790_, 0, player.m_20189_() - player.f_19792_); double forwardMove = velocity.m_82526_(forward); double lag = Math.max(-.45, Math.min(.45, forwardMove * 1.5));
        // Looking straight up or down makes the cross product near zero, so the X axis stands in.
        // Quality picks 10, 20 or 28 threads with 12 or 20 segments.
        Vec3 side = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_(); if (side.m_82556_() < .01) side = new Vec3(1, 0, 0); int quality = ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get(); int threads = quality <= 0 ? 10 : quality == 1 ? 20 : 28, segments = quality <= 0 ? 12 : 20;
        var targets = state.packet.targets();
        // 2.399963 is the golden angle in radians, spreading thread seeds around the circle;
        // targets are shared round-robin, so with 3 targets thread 4 uses targets.get(1).
        for (int index = 0; index < threads; index++) { double seed = index * 2.399963 + state.packet.sequence() * .17, tick = time * .19 + index * 1.7; var target = targets.isEmpty() ? null : targets.get(index % targets.size());
            // Without targets a thread ends at a point drifting about 2 blocks ahead of the root
            // and swaying sideways and up.
            Vec3 base = target == null ? root.m_82549_(forward.m_82490_(2 + Math.sin(seed) * .6)).m_82549_(side.m_82490_(Math.sin(tick * .33 + seed) * 1.4)).m_82520_(0, Math.cos(tick * .4 + seed) * 1.2, 0) : center(target, pose);
            // contact runs 0..1: BIND and RETURN ramp it over 10 ticks; otherwise it spikes
            // briefly where sin(tick) peaks (tenth power) or when the owner moves backwards.
            boolean wrapping = state.packet.phase() == AkatsukiThreadPacket.Phase.BIND || state.packet.phase() == AkatsukiThreadPacket.Phase.RETURN; double contact = wrapping ? Math.min(1, age / 10) : Math.min(1, Math.pow(Math.max(0, Math.sin(tick)), 10) + Math.max(0, -lag)); double bodyRadius = target == null ? .25 : Math.max(.3, target.width() * .65);
            // Outside wrapping phases the end is pushed off the body center by the wrap vector,
            // less as contact grows, down to 20% at full contact.
            Vec3 wrap = side.m_82490_(Math.cos(seed) * bodyRadius).m_82520_(0, Math.sin(seed) * Math.min(1.3, target == null ? 1 : target.height() * .4), 0); if (!wrapping) base = base.m_82549_(wrap.m_82490_(1 - contact * .8));
            Vec3 last = root;
            // fiber is a travelling ripple that grows as fuel drops and shrinks with contact.
            for (int segment = 1; segment <= segments; segment++) { double t = segment / (double) segments, bend = Math.sin(Math.PI * t), fiber = Math.sin(t * 8 + tick) * (.3 + .2 * (1 - state.packet.fuel())) * (1 - contact * .85);
                // Each point lies on the root-to-base line bowed by sin(pi t), which is zero at
                // both ends, so the thread stays pinned to root and target.
                Vec3 point = root.m_165921_(base, t).m_82549_(side.m_82490_(bend * (Math.cos(seed) * (.45 + Math.max(0, lag)) + fiber))).m_82520_(0, bend * Math.cos(t * 6 - tick) * .35 * (1 - contact), 0);
                // While binding, the far part of each thread spirals around the target.
                if (wrapping && target != null) { double wrapT = Math.max(0, (t - .45) / .55); double turn = seed + wrapT * Math.PI * 3; if (wrapT > 0) point = root.m_165921_(base, .45).m_165921_(base, wrapT).m_82549_(side.m_82490_(Math.cos(turn) * bodyRadius * wrapT * (1 - .7 * contact))).m_82520_(0, Math.sin(turn) * Math.min(1, target.height() * .4) * wrapT, Math.sin(turn) * bodyRadius * .4 * wrapT); }
                // Two ribbons per segment, a dark outer strand and a bright core at 27% width,
                // both tapering to 35% at the far end.
                float width = (float) ((.027 + .013 * Math.sin(seed)) * (1 - .65 * t) * (1 + .4 * contact) * phaseScale); line(consumer, matrix, last, point, width, 116, 3, 22, (int) (190 * phaseScale)); line(consumer, matrix, last, point, width * .27f, 255, (int) (35 + 95 * contact), 75, (int) (220 * phaseScale));
                // Above quality 0, every even thread gets one short barb from its middle segment.
                if (quality > 0 && segment == segments / 2 && index % 2 == 0) { Vec3 knot = point.m_82549_(side.m_82490_(Math.sin(seed + time * .12) * .45)).m_82520_(0, .25 * Math.cos(seed), 0); line(consumer, matrix, point, knot, width * .24f, 245, 18, 50, (int) (160 * phaseScale)); }
                last = point; } }
    }

    /**
     * age is in fractional ticks; puffs outside 0..30 ticks draw nothing.
     */
    private static void mist(VertexConsumer consumer, Matrix4f matrix, Mist mist, float age) {
        // right and up are the camera axes read from rows of the view matrix, so each cloud is a
        // billboard facing the camera.
        float progress = age / 30; if (progress < 0 || progress > 1) return; float scale = intensity(); int clouds = mist.lethal ? 14 : 4; Vec3 right = new Vec3(VIEW.m00(), VIEW.m10(), VIEW.m20()).m_82541_(), up = new Vec3(VIEW.m01(), VIEW.m11(), VIEW.m21()).m_82541_();
        // Spread follows the square root of progress, fast at first; lethal mist spreads farther
        // with 14 clouds instead of 4, and all clouds rise 0.45 blocks over their life.
        for (int i = 0; i < clouds; i++) { double seed = i * 2.399 + mist.seed, expand = Math.sqrt(progress) * (mist.lethal ? 1.3 : .5); Vec3 center = mist.center.m_82520_(Math.cos(seed) * expand * Math.max(.4, mist.width), Math.sin(seed * 1.7) * expand * Math.min(1.5, mist.height) + progress * .45, Math.sin(seed) * expand * Math.max(.4, mist.width));
            // Alpha falls with the square of remaining life: a lethal cloud halfway through has
            // 155 × 0.25 ≈ 38 before intensity.
            float radius = (mist.lethal ? .24f : .12f) + progress * (mist.lethal ? .65f : .25f); int alpha = (int) ((1 - progress) * (1 - progress) * (mist.lethal ? 155 : 65) * scale);
            for (int j = 0; j < 16; j++) { double a0 = Math.PI * j / 8, a1 = Math.PI * (j + 1) / 8; Vec3 p0 = center.m_82549_(right.m_82490_(Math.cos(a0) * radius)).m_82549_(up.m_82490_(Math.sin(a0) * radius)), p1 = center.m_82549_(right.m_82490_(Math.cos(a1) * radius)).m_82549_(up.m_82490_(Math.sin(a1) * radius));
                // Each slice is a quad whose fourth vertex repeats the center, making a triangle
                // with an opaque center and a transparent rim for a soft edge.
                vertex(consumer, matrix, center, 185, 9, 42, alpha); vertex(consumer, matrix, p0, 95, 0, 18, 0); vertex(consumer, matrix, p1, 95, 0, 18, 0); vertex(consumer, matrix, center, 185, 9, 42, alpha); }
            // For the first 5 ticks each cloud also adds a fading streak through the mist center.
            if (age < 5) { Vec3 dir = right.m_82490_(Math.cos(seed)).m_82549_(up.m_82490_(Math.sin(seed))); line(consumer, matrix, mist.center.m_82546_(dir.m_82490_(.3)), mist.center.m_82549_(dir.m_82490_(.8)), .014f, 255, 100, 130, (int) (180 * (1 - age / 5) * scale)); } }
    }

    // Hides the corpses of entities that dissolved into lethal mist.
    @SubscribeEvent public static void mistBody(RenderLivingEvent.Pre<?, ?> event) { if (intensity() <= 0 || world == null || event.getEntity().m_9236_() != world || event.getEntity().m_6084_()) return; var ends = MIST_BODIES.get(event.getEntity().m_19879_()); if (ends != null && ends >= world.m_46467_()) event.setCanceled(true); }

    /**
     * Builds a camera-facing ribbon whose side is perpendicular to both the segment and the view
     * ray, with width as the half-width; a segment pointing at the camera falls back to vertical.
     */
    private static void line(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 end, float width, int red, int green, int blue, int alpha) { Vec3 side = end.m_82546_(start).m_82537_(camera.m_82546_(start)); if (side.m_82556_() < 1.0E-8) side = new Vec3(0, 1, 0); side = side.m_82541_().m_82490_(width);
        vertex(consumer, matrix, start.m_82546_(side), red, green, blue, alpha); vertex(consumer, matrix, end.m_82546_(side), red, green, blue, alpha); vertex(consumer, matrix, end.m_82549_(side), red, green, blue, alpha); vertex(consumer, matrix, start.m_82549_(side), red, green, blue, alpha); }
    /**
     * Once 36000 vertices are emitted in a pass, later ones are skipped; alpha is clamped to
     * 0..255.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, int red, int green, int blue, int alpha) { if (vertices++ >= 36000) return; consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_).m_6122_(red, green, blue, Math.min(255, Math.max(0, alpha))).m_5752_(); }
    private AkatsukiThreadVisual() { }
}
