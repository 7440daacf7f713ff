/*
 * Keeps a short list of received cues for the current client level and draws them after entities
 * every frame. accept adds cues and render removes them once expired. world records which level
 * the list belongs to, so a level change empties it before new cues are added. Each live cue is
 * placed relative to the camera and drawn through WaterMirrorVisuals. All of them go into one
 * shared buffer that is flushed once at the end.
 */
package dev.velsario.client.kyouka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.network.KyoukaVfxPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the water-mirror cues of KyoukaVfxPacket: the armor's ribbons around the one it concerns
 * (a queued hit or a replay in calm water, a landed or defended hit as a ring spreading from the
 * side it came from) and the fading afterimage.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class KyoukaVfxClient {
    /** Cues of the current level, oldest first; at most 64 are kept. */
    private static final List<KyoukaVfxPacket> CUES = new ArrayList<>();
    /**
     * This is the level the cues in CUES were collected in; null until the first cue arrives.
     */
    private static ClientLevel world;

    public static void accept(KyoukaVfxPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Switching level discards every cue from the previous one before this packet is
        // considered.
        if (world != level) { CUES.clear(); world = level; }
        // Cues for another dimension are dropped, but the level switch above has already been
        // recorded.
        if (level == null || !packet.dimension().equals(level.m_46472_().m_135782_())) return;
        // When the list is full, the oldest cue is removed to make room.
        if (CUES.size() >= 64) CUES.remove(0);
        CUES.add(packet);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Until a cue arrives in a new level, the list still belongs to the old one, so nothing is
        // drawn.
        if (level == null || world != level) return;
        float partial = event.getPartialTick();
        // Cues expire before the config check, so they still age out while effects are off.
        CUES.removeIf(cue -> level.m_46467_() - cue.gameTime() + partial >= cue.durationTicks());
        if (!ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()) return;
        // Intensity is capped at 1 but not floored. Zero or less skips every cue below.
        float intensity = (float) Math.min(1D, ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get());
        double distance = ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get();
        Vec3 eye = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (KyoukaVfxPacket cue : CUES) {
            float age = Math.max(0F, level.m_46467_() - cue.gameTime() + partial);
            float life = age / cue.durationTicks();
            // Hits and replays follow the entity they concern; a fading afterimage stays put.
            Entity anchor = level.m_6815_(cue.kind() == 3 || cue.kind() == 4 ? cue.targetEntityId()
                    : cue.kind() == 7 ? -1 : cue.sourceEntityId());
            Vec3 at = anchor != null ? anchor.m_20182_() : new Vec3(cue.x(), cue.y(), cue.z());
            // Squared distances are compared, which avoids a square root per cue.
            if (eye.m_82557_(at) > distance * distance || intensity <= 0F) continue;
            // Opacity fades in over the first 3 ticks and fades out linearly over the cue's life.
            // At age 1.5 of 20 ticks it is intensity × 0.5 × 0.925.
            float opacity = intensity * Math.min(1F, age / 3F) * (1F - life);
            pose.m_85836_();
            try {
                pose.m_85837_(at.f_82479_ - eye.f_82479_, at.f_82480_ - eye.f_82480_, at.f_82481_ - eye.f_82481_);
                if (cue.kind() == 7) {
                    // The seed's bits are read as a float, which is used as a yaw in degrees with
                    // its sign reversed.
                    pose.m_252781_(Axis.f_252436_.m_252977_(-Float.intBitsToFloat(cue.seed())));
                    WaterMirrorVisuals.echo(pose, buffers, age, opacity * .72F, false);
                    // The continue still runs the finally block, so the pose is popped.
                    continue;
                }
                // With no anchor, the defaults stand in for a standing body: radius 0.65 and
                // height 1.8, before the cue's scale is applied.
                float radius = anchor != null ? anchor.m_20205_() * .5F + .35F : .65F;
                float height = (anchor != null ? anchor.m_20206_() : 1.8F) * cue.scale();
                // A defended hit spreads from the attacker's side; other rings start at the seed.
                Entity attacker = cue.kind() == 6 ? level.m_6815_(cue.targetEntityId()) : null;
                float angle = attacker != null ? (float) Math.atan2(attacker.m_20189_() - at.f_82481_,
                        attacker.m_20185_() - at.f_82479_) : (cue.seed() & 1023) / 1024F * (float) Math.PI * 2F;
                // Rings grow with life, floored at 0.01 so a ring is already visible at age 0.
                // Other kinds pass 0 and draw no ring.
                boolean ring = cue.kind() == 4 || cue.kind() == 6;
                WaterMirrorVisuals.armor(pose, buffers, radius, height, age, opacity, ring ? Math.max(.01F, life) : 0F, angle);
            } finally {
                pose.m_85849_();
            }
        }
        // One flush draws all the cues batched above.
        buffers.m_109911_();
    }

    private KyoukaVfxClient() {
    }
}
