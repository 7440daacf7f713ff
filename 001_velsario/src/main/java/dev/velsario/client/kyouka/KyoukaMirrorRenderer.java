/*
 * Keeps client-side mirror sessions keyed by session UUID and draws them every frame after
 * entities. accept() filters incoming KyoukaMirrorPacket updates and merges them into SESSIONS.
 * STOPPED holds stop tombstones so that late start packets for a closed session are ignored. Both
 * maps belong to the level held in world and are cleared when that level changes or unloads.
 * render() expires old sessions, then for each visible target draws three water surfaces around
 * the packet anchor, each holding a blade posed by NativeBladeMotionSampler or by a fixed
 * fallback. reload() drops cached models and the sampler so they are rebuilt after a resource
 * reload.
 */
package dev.velsario.client.kyouka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import dev.velsario.client.awakening.FloatingBladeRenderer;
import dev.velsario.config.ClientVisualConfig;
import dev.velsario.network.KyoukaMirrorPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class KyoukaMirrorRenderer {
    /**
     * Live sessions. accept() refuses to create more than 256, and render() removes each one once
     * m_46467_() passes its started value plus 20.
     */
    private static final Map<UUID, Visual> SESSIONS = new HashMap<>();
    private static final NativeBladeMotionSampler SAMPLER = new NativeBladeMotionSampler();
    private static ClientLevel world;
    /**
     * Maps each stopped session id to the m_46467_() value at which its tombstone expires (stop
     * time plus 60); render() prunes entries past that value.
     */
    private static final Map<UUID, Long> STOPPED = new HashMap<>();

    public static void accept(KyoukaMirrorPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Any level change, including to or from null, discards the previous level's sessions
        // before the packet is looked at.
        if (world != level) {
            SESSIONS.clear(); STOPPED.clear(); world = level;
        }
        if (level == null || !packet.dimension().equals(level.m_46472_().m_135782_())) return;
        if (packet.stop()) {
            SESSIONS.remove(packet.session());
            // A tombstone is only added while the map holds under 512 entries; without one, a
            // later start packet for the same session can create it again.
            if (STOPPED.size() < 512) STOPPED.put(packet.session(), level.m_46467_() + 60L);
            return;
        }
        // Drops packets for a tombstoned session and packets more than 20 ticks past their start,
        // e.g. started 100 is rejected once m_46467_() reaches 121.
        if (STOPPED.containsKey(packet.session())
            || level.m_46467_() > packet.started() + 20L) return;
        Visual previous = SESSIONS.get(packet.session());
        // An update with a lower action number than the stored one arrived out of order and is
        // ignored; an equal or higher action replaces the stored packet.
        if (previous != null && packet.action() < previous.packet.action()) return;
        if (previous == null) {
            // The appearance is only needed when a session is created; creation is skipped when
            // m_41619_() is true or 256 sessions already exist.
            if (packet.appearance().m_41619_() || SESSIONS.size() >= 256) return;
            previous = new Visual(packet.appearance().m_41777_());
            SESSIONS.put(packet.session(), previous);
        }
        previous.packet = packet; previous.received = level.m_46467_();
    }

    public static void reload() {
        // Clearing model and unsupported makes render() call prepare() again, so appearances
        // rejected before the reload get another try.
        SAMPLER.reset();
        for (Visual s : SESSIONS.values()) {
            s.model = null;
            s.unsupported = false;
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Only the tracked level resets state; unloads of other levels leave it untouched.
        if (event.getLevel() == world) { SESSIONS.clear(); STOPPED.clear(); world = null; SAMPLER.reset(); }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_(); ClientLevel level = mc.f_91073_;
        if (level == null || world != level) return;
        // Expiry runs before the config check, so sessions still age out while the effect is
        // disabled.
        SESSIONS.values().removeIf(visual -> level.m_46467_() > visual.packet.started() + 20L);
        STOPPED.values().removeIf(until -> until < level.m_46467_());
        if (!ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()) return;
        Vec3 eye = event.getCamera().m_90583_();
        double distance = ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        int rendered = 0;
        for (Visual visual : SESSIONS.values()) {
            KyoukaMirrorPacket data = visual.packet;
            Entity entity = level.m_6815_(data.targetId());
            // Skips the session when its entity id no longer resolves to a live LivingEntity with
            // the packet's UUID, when the entity is beyond the configured range (squared distances
            // compared), or when its bounds grown by 4 are outside the frustum.
            if (!(entity instanceof LivingEntity target)
                || !target.m_6084_() || !data.target().equals(target.m_20148_())
                || eye.m_82557_(target.m_20182_()) > distance * distance
                || !event.getFrustum().m_113029_(target.m_20191_().m_82400_(4.0))) continue;
            try {
                // Each model is prepared lazily once; a null result marks the appearance
                // unsupported so prepare() is not retried every frame.
                if (visual.model == null && !visual.unsupported) {
                    visual.model = FloatingBladeRenderer.prepare(visual.appearance);
                    visual.unsupported = visual.model == null;
                }
                if (visual.model == null) continue;
                rendered++;
                // Each session draws three mirrors, so the effect budget is divided by 3. With a
                // limit of 9, the fourth drawable session breaks the loop; the first is always
                // allowed.
                if (rendered > Math.max(1, ClientVisualConfig.BLADE_COMBAT_VFX_MAX_EFFECTS.get() / 3)) break;
                double clock = (double) level.m_46467_() + event.getPartialTick();
                // Action 0 uses the fixed fallback pose. A positive action asks the sampler for
                // the combo pose at the elapsed time, which can still come back null.
                Matrix4f motion = data.action() > 0
                    ? SAMPLER.sample(data.combo(), clock - data.started()) : null;
                Vec3 center = data.anchor();
                // Nothing is drawn more than 10 ticks before the start; between that point and the
                // start only the water surfaces appear.
                if (clock < data.started() - 10) continue;
                for (int i = 0; i < 3; i++) {
                    // Three mirrors sit 120 degrees apart, offset by the packet yaw. The radius is
                    // at least 1.2: m_20205_() of 0.6 gives 1.1, so 1.2 is used.
                    double angle = Math.toRadians(data.yaw()) + i * Math.PI * 2 / 3;
                    double radius = Math.max(1.2, target.m_20205_() * .5 + .8);
                    pose.m_85836_();
                    // The try/finally keeps push and pop balanced even when the continue below
                    // skips the blade.
                    try {
                        pose.m_85837_(center.f_82479_ - eye.f_82479_ + Math.cos(angle) * radius,
                            center.f_82480_ - eye.f_82480_ + .10 + Math.sin(clock * .06) * .06,
                            center.f_82481_ - eye.f_82481_ + Math.sin(angle) * radius);
                        pose.m_252781_(Axis.f_252436_.m_252961_((float) (-angle - Math.PI / 2)));
                        // Fades over the last 8 ticks: with started 100 and clock 115, alpha is
                        // (120-115)/8 = 0.625; any clock before 112 clamps to 1.
                        float alpha = (float) Math.min(1, Math.max(0,
                            (data.started() + 20 - clock) / 8d));
                        WaterMirrorVisuals.surface(pose, buffers, alpha);
                        if (clock < data.started()) continue;
                        if (motion != null) {
                            pose.m_252931_(motion);
                            // After a sampled matrix is multiplied in, the normal matrix is
                            // rebuilt as the inverse transpose of the pose matrix so lighting
                            // follows the scaling and flips inside that matrix.
                            pose.m_85850_().m_252943_().set(pose.m_85850_().m_252922_()).invert().transpose();
                        } else {
                            // Fallback without motion: lift above the target (at least 2.2), turn
                            // 90 degrees, shrink to 1/128 and shift by -20.
                            pose.m_85837_(0, Math.max(2.2, target.m_20206_() + .25), 0);
                            pose.m_252781_(Axis.f_252403_.m_252977_(90));
                            pose.m_85841_(1 / 128f, 1 / 128f, 1 / 128f);
                            pose.m_252880_(-20, 0, 0);
                        }
                        FloatingBladeRenderer.renderMirror(visual.model, visual.appearance, pose, buffers);
                    } finally { pose.m_85849_(); }
                }
            } catch (RuntimeException unsupportedAdapter) {
                // A runtime failure while preparing or drawing disables this appearance until
                // reload() clears the flag.
                visual.unsupported = true; visual.model = null;
                LogUtils.getLogger().warn("Kyouka mirror appearance declined until resource reload", unsupportedAdapter);
            }
        }
    }

    /**
     * Per-session state: the appearance fixed at creation, the latest accepted packet, and the
     * lazily prepared model.
     */
    private static final class Visual {
        final ItemStack appearance; KyoukaMirrorPacket packet;
        FloatingBladeRenderer.Prepared model; long received; boolean unsupported;
        Visual(ItemStack appearance) { this.appearance = appearance; }
    }
    private KyoukaMirrorRenderer() {}
}
