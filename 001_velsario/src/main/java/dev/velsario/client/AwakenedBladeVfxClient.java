/*
 * Keeps a client-side list of awakened-blade combat effects that arrive as packets, and draws them
 * in the world. spawn filters and culls each packet, wraps it in an Effect whose lifetime depends
 * on its type, and offers it to a shared queue. onTick advances every Effect's age once per client
 * tick and drops it when its age reaches its duration. onRender draws the queue at the
 * after-particles stage: two textured batches per soul (atlas tiles, then flipbook frames), with
 * the awakening and sakura controllers adding quads to the same batches, followed by the ritual
 * backdrop and mirrors, Raikiri swords and floating true-name text. The queue and the level it
 * belongs to are static state shared by all three entry points, and a change of level empties the
 * queue.
 */
package dev.velsario.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.velsario.client.awakening.AwakeningVisualController;
import dev.velsario.client.sakura.SakuraCombatVisualController;
import dev.velsario.client.vfx.render.AwakenedAtlasBatch;
import dev.velsario.client.vfx.render.VfxPrimitives;
import dev.velsario.config.ClientVisualConfig;
import dev.velsario.network.AwakenedBladeVfxPacket;

import java.util.Iterator;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AwakenedBladeVfxClient {
    /**
     * Indexed by soul minus one, so souls 1 to 4 map to entries 0 to 3; spawn rejects every other
     * soul and onRender loops only over 1 to 4.
     */
    private static final ResourceLocation[] ATLASES = {
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "textures/effect/awakened/akatsuki/atlas.png"),
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "textures/effect/awakened/kyouka/atlas.png"),
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "textures/effect/awakened/senbonzakura/atlas.png"),
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "textures/effect/awakened/raikiri/atlas.png")
    };
    /**
     * Flipbook sheets, indexed the same way as ATLASES; drawAnimation reads each one as a 4 by 4
     * grid of 128-pixel cells on a 512-pixel sheet.
     */
    private static final ResourceLocation[] ANIMATIONS = {
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "textures/effect/awakened/akatsuki/scar_lifecycle.png"),
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "textures/effect/awakened/kyouka/mirror_lifecycle.png"),
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "textures/effect/awakened/senbonzakura/blade_disperse.png"),
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "textures/effect/awakened/raikiri/step_flicker.png")
    };
    private static final AwakenedEffectQueue<Effect> EFFECTS = new AwakenedEffectQueue<>();
    /**
     * Level the queued effects belong to; spawn and onTick compare it with the current client
     * level and clear the queue when they differ, so effects never carry over into another world.
     */
    private static ClientLevel currentLevel;

    private AwakenedBladeVfxClient() {
    }

    /**
     * Entry point for one received packet. Sakura packets go to SakuraCombatVisualController
     * before any validation, so the soul and type checks below apply only to the other packets.
     */
    public static void spawn(AwakenedBladeVfxPacket packet) {
        if (packet.sakura() != null) {
            SakuraCombatVisualController.accept(packet);
            return;
        }
        // Accepted range is soul 1 to 4 and type 0 to 14; any other packet is dropped without
        // effect.
        if (!packet.valid() || packet.soul() < 1 || packet.soul() > 4 || packet.type() < 0 || packet.type() > 14) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        if (currentLevel != minecraft.f_91073_) {
            EFFECTS.clear();
            currentLevel = minecraft.f_91073_;
        }
        // Soul 4 type 6 is a cancel signal: it removes every queued type 5 effect with the same
        // variant and queues nothing itself. It runs before the config check, so cancels still
        // apply while effects are disabled.
        if (packet.soul() == 4 && packet.type() == 6) {
            EFFECTS.removeIf(fx -> fx.data.type() == 5 && fx.data.variant() == packet.variant());
            return;
        }
        if (!ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()) {
            return;
        }
        // Runs before the distance cull, so the discharge happens even for packets too far away to
        // be drawn.
        RaikiriThunderArmorClient.discharge(packet);
        double distance = ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get();
        // Compares against the square of the configured distance: with a distance of 32, anything
        // with a squared distance over 1024 is skipped. When f_91074_ is null the check is skipped
        // and the effect is queued.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20275_(packet.x(), packet.y(), packet.z()) > distance * distance) {
            return;
        }
        // The configured cap is raised to at least 12. Raikiri type 5 effects pass their variant
        // as the key, and every other effect passes null.
        int budget = Math.max(12, ClientVisualConfig.BLADE_COMBAT_VFX_MAX_EFFECTS.get());
        EFFECTS.offer(new Effect(packet), packet.soul() == 4 && packet.type() == 5 ? packet.variant() : null, budget);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each effect ages once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != currentLevel) {
            EFFECTS.clear();
            currentLevel = level;
        }
        // The level check above still runs, but while m_91104_ reports true the ages do not
        // advance, so effects hold their state instead of expiring.
        if (Minecraft.m_91087_().m_91104_()) return;
        Iterator<Effect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Effect effect = iterator.next();
            effect.age++;
            // Removal happens when age equals duration, so a duration-3 effect is drawn at ages 0,
            // 1 and 2 plus partial ticks.
            if (effect.age >= effect.duration) iterator.remove();
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || !ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()) return;
        Camera camera = event.getCamera();
        PoseStack poses = event.getPoseStack();
        poses.m_85836_();
        Vec3 eye = camera.m_90583_();
        // Translating by the negative eye position lets every helper emit world coordinates
        // directly; eye is also passed down so billboards can be turned to face the camera.
        poses.m_85837_(-eye.f_82479_, -eye.f_82480_, -eye.f_82481_);
        Matrix4f matrix = poses.m_85850_().m_252922_();
        float intensity = ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get().floatValue();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // Depth writes are off for the translucent quads, so overlapping effects blend instead of
        // hiding each other; they are restored before the sword and text passes.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172820_);
        // Each soul binds its own atlas, so one batch is filled and flushed per soul. The
        // awakening controller, and for soul 3 the sakura controller, add quads to the same batch
        // and therefore sample that soul's atlas.
        for (int soul = 1; soul <= 4; soul++) {
            RenderSystem.setShaderTexture(0, ATLASES[soul - 1]);
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            for (Effect effect : EFFECTS) {
                if (effect.data.soul() == soul) draw(buffer, matrix, eye, effect, event.getPartialTick(), intensity);
            }
            AwakeningVisualController.drawBatch(buffer, matrix, eye, event.getPartialTick(), intensity, soul);
            if (soul == 3) {
                SakuraCombatVisualController.draw(buffer, matrix, eye,
                        event.getPartialTick(), intensity, event.getFrustum());
            }
            Tesselator.m_85913_().m_85914_();
            // Second pass for the same soul reuses the builder with the flipbook texture;
            // drawAnimation emits quads only for the soul and type pairs it supports.
            RenderSystem.setShaderTexture(0, ANIMATIONS[soul - 1]);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            for (Effect effect : EFFECTS) {
                if (effect.data.soul() == soul) {
                    drawAnimation(buffer, matrix, eye, effect, event.getPartialTick(), intensity);
                }
            }
            Tesselator.m_85913_().m_85914_();
        }
        // The ritual backdrop and mirror quads are flushed separately after all soul batches, each
        // with its own texture.
        RenderSystem.setShaderTexture(0, AwakeningVisualController.BACKDROP);
        BufferBuilder ritualBackdrop = Tesselator.m_85913_().m_85915_();
        ritualBackdrop.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        AwakeningVisualController.drawBackdrop(ritualBackdrop, matrix, eye, event.getPartialTick(), intensity);
        Tesselator.m_85913_().m_85914_();
        RenderSystem.setShaderTexture(0, new ResourceLocation("blade_tetra",
                "textures/effect/awakened/ritual/white_energy.png"));
        ritualBackdrop.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        AwakeningVisualController.drawMirrors(ritualBackdrop, matrix, eye, event.getPartialTick(), intensity);
        Tesselator.m_85913_().m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        // Swords for type 5 effects are drawn after render state is restored; each receives its
        // fractional age and full duration.
        for (Effect effect : EFFECTS) {
            if (effect.data.type() == 5) {
                RaikiriVisualClient.sword(event, poses, eye, effect.data, effect.age + event.getPartialTick(),
                        effect.duration, intensity);
            }
        }
        drawTrueNames(event, poses, camera);
        poses.m_85849_();
    }

    /**
     * Floating label for type 2 effects only. It fades in over 7 ticks from age 22 and fades out
     * over the 8 ticks that end 5 ticks before the effect expires; outside that window the effect
     * is skipped.
     */
    private static void drawTrueNames(RenderLevelStageEvent event, PoseStack poses, Camera camera) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Font font = mc.f_91062_;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (Effect effect : EFFECTS) {
            if (effect.data.type() != 2) continue;
            float age = effect.age + event.getPartialTick();
            if (age < 22.0F || age >= effect.duration - 5.0F) continue;
            // Example: duration 56 at age 25.5 gives 3.5 / 7 = 0.5 for the fade-in, and (51 -
            // 25.5) / 8 clamped to 1 for the fade-out, so alpha is 0.5.
            float alpha = Mth.m_14036_((age - 22.0F) / 7.0F, 0.0F, 1.0F)
                    * Mth.m_14036_((effect.duration - 5.0F - age) / 8.0F, 0.0F, 1.0F);
            String id = switch (effect.data.soul()) {
                case 1 -> "akatsuki"; case 2 -> "kyouka"; case 3 -> "senbonzakura"; default -> "raikiri";
            };
            Component title = Component.m_237115_("vfx.blade_tetra.true_name." + id);
            // The alpha byte is alpha times 220 with a floor of 4 (110 in the example above); it
            // is shifted into the top byte and combined with the soul's RGB colour.
            int colour = (Math.max(4, (int) (alpha * 220.0F)) << 24) | switch (effect.data.soul()) {
                case 1 -> 0xF9A4B6; case 2 -> 0xADDFFB; case 3 -> 0xFFB5E6; default -> 0xB8E8FF;
            };
            poses.m_85836_();
            // The label sits 2 blocks above the effect and rises 0.006 blocks per tick of age.
            poses.m_85837_(effect.data.x(), effect.data.y() + 2.0 + age * 0.006, effect.data.z());
            poses.m_252781_(camera.m_253121_());
            // The negative x and y scale flips the font's y-down glyph space so the text is
            // upright after the camera rotation; one font unit becomes 0.025 block.
            poses.m_85841_(-0.025F, -0.025F, 0.025F);
            // Centred horizontally by shifting left by half the text width.
            font.m_272077_(title, -font.m_92852_(title) / 2.0F, 0.0F, colour, false,
                    poses.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 15728880);
            poses.m_85849_();
        }
        // Buffered text is flushed once, after all labels are queued.
        buffers.m_109911_();
    }

    /**
     * Atlas pass for one effect. Opacity fades in over 4 ticks and out over the last 8, scaled by
     * intensity clamped to 0 to 1; for example, duration 18 at age 2 gives 0.5 times the
     * intensity.
     */
    private static void draw(
            BufferBuilder buffer, Matrix4f matrix, Vec3 eye, Effect effect, float partial, float intensity) {
        AwakenedBladeVfxPacket data = effect.data;
        float age = effect.age + partial;
        float progress = age / effect.duration;
        float opacity = Mth.m_14036_(age / 4.0F, 0.0F, 1.0F) * Mth.m_14036_((effect.duration - age) / 8.0F, 0.0F, 1.0F)
                * Mth.m_14036_(intensity, 0.0F, 1.0F);
        // Types 13 and 14 appear at full strength at once and fade only over their last 4 ticks.
        if (data.type() == 13 || data.type() == 14) {
            opacity = Mth.m_14036_(intensity, 0.0F, 1.0F) * Mth.m_14036_((effect.duration - age) / 4.0F, 0.0F, 1.0F);
        }
        if (opacity <= 0.0F) return;
        // Every soul 4 effect of type 5 or higher is drawn entirely by RaikiriVisualClient.atlas.
        if (data.soul() == 4 && data.type() >= 5) {
            RaikiriVisualClient.atlas(buffer, matrix, eye, data, age, effect.duration, opacity);
            return;
        }

        Vec3 center = new Vec3(data.x(), data.y(), data.z());
        int soul = data.soul();
        int type = data.type();
        if (type == 0) { drawAwakening(buffer, matrix, eye, center, soul, age, opacity); return; }
        // Soul 3 type 1 with variant 9 draws only a ring of nine petals turning 0.045 radians per
        // tick, cycling through tiles 0 to 2, and skips the normal tile.
        if (soul == 3 && type == 1 && data.variant() == 9) {
            for (int index = 0; index < 9; index++) {
                double angle = Math.PI * 2.0 * index / 9.0 + age * 0.045;
                Vec3 petal = center.m_82520_(Math.cos(angle) * 0.9, 0.15 + Math.sin(angle * 2.0) * 0.24, Math.sin(angle) * 0.9);
                AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, petal, 0.39, index % 3,
                        soul, opacity * 0.75F, (float) angle);
            }
            return;
        }
        // Picks the tile within the soul's atlas by type. For soul 1 type 1 it steps by three per
        // variant modulo 6: variant 7 gives 1 + 1 * 3 = 4, and floorMod keeps negative variants in
        // range, so -1 gives 16.
        int tile = switch (soul) {
            case 1 -> switch (type) { case 0 -> 19; case 1 -> 1 + Math.floorMod(data.variant(), 6) * 3; default -> 21; };
            case 2 -> switch (type) { case 1 -> 0; case 2 -> 3; default -> 1; };
            case 3 -> switch (type) { case 0 -> 5; case 2 -> 6; case 4 -> 1; default -> 0; };
            default -> switch (type) { case 0 -> 6; case 2 -> 8; case 3 -> 3; default -> 4; };
        };
        // Soul 4 types 2 and 3 are beams from the packet position to the end position, narrowing
        // to 40% of their starting width by the end of life.
        if (soul == 4 && (type == 3 || type == 2)) {
            Vec3 target = new Vec3(data.endX(), data.endY(), data.endZ());
            // Type 3 width grows with variant up to 3: variant 2 gives 0.29, which becomes 0.29 *
            // 0.7 ≈ 0.203 at half progress.
            double width = type == 3 ? 0.20 + Math.min(3, data.variant()) * 0.045 : 0.42;
            AwakenedAtlasBatch.segment(buffer, matrix, eye, center, target,
                    width * (1.0 - progress * 0.6), tile, soul, opacity);
            if (type == 2) {
                AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, target, 1.35, 6, soul, opacity * 0.8F, 0.0F);
            }
            return;
        }
        double size = type == 0 ? 2.5 : type == 2 ? 2.5 : 0.95;
        if (soul == 1 && type == 2) size = 4.3;
        // Soul 3 type 2 petal formation; the petal count doubles to 32 when the effect cap is
        // configured at 32 or more.
        if (soul == 3 && type == 2) {
            int petals = ClientVisualConfig.BLADE_COMBAT_VFX_MAX_EFFECTS.get() >= 32 ? 32 : 16;
            Vec3 formationTarget = new Vec3(data.endX(), data.endY(), data.endZ());
            // The heading is flattened to the horizontal plane. If the target is within about 0.1
            // block horizontally, it falls back to +Z so normalising never divides by a near-zero
            // length.
            Vec3 forward = formationTarget.m_82546_(center).m_82542_(1, 0, 1);
            if (forward.m_82556_() < 0.01) forward = new Vec3(0, 0, 1);
            forward = forward.m_82541_();
            // Side is forward rotated 90 degrees about the vertical axis.
            Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
            int variant = Math.floorMod(data.variant(), 3);
            // converge rises from 0 to 1 over ages 6 to 22, and bloom over ages 28 to 42; all
            // three variant layouts are driven by these two values.
            double converge = Mth.m_14036_((age - 6.0F) / 16.0F, 0.0F, 1.0F);
            double bloom = Mth.m_14036_((age - 28.0F) / 14.0F, 0.0F, 1.0F);
            for (int index = 0; index < petals; index++) {
                double angle = Math.PI * 2.0 * index / petals;
                Vec3 petal;
                if (variant == 1) { // Line of blades pushed forward along the heading.
                    // Lanes spread evenly from -2.6 to +2.6 blocks sideways. Bloom pinches the
                    // line to 20% of that width while pushing it up to 3 blocks further forward.
                    double lane = (index / (double) (petals - 1) - 0.5) * 5.2;
                    Vec3 base = center.m_82549_(forward.m_82490_(0.8 + 1.0 * converge + 3.0 * bloom));
                    petal = base.m_82549_(side.m_82490_(lane * (1.0 - bloom * 0.8)))
                            .m_82520_(0.0, 1.2 + (index % 3) * 0.15, 0.0);
                } else if (variant == 2) { // Ring above the target that drops onto it.
                    petal = formationTarget.m_82520_(Math.cos(angle) * (1.0 + converge * 1.4),
                            3.2 + (index % 5) * 0.30 - bloom * 3.2, Math.sin(angle) * (1.0 + converge * 1.4));
                } else { // Rotating ring around the origin.
                    double radius = (1.1 + converge * 0.9) * (1.0 - bloom * 0.5);
                    petal = center.m_82520_(Math.cos(angle + age * 0.02) * radius, 1.0 + (index % 4) * 0.20,
                            Math.sin(angle + age * 0.02) * radius);
                }
                AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, petal, 0.38,
                        index % 8 == 0 ? 2 : 0, soul, opacity * 0.8F, (float) angle);
            }
        }
        // When the end position is more than 0.5 block from the centre (squared distance 0.25), a
        // faint link is drawn and the shard moves to the end position. The variant gives its
        // rotation in degrees, wrapped to 0 to 359.
        if (soul == 2 && type == 1) {
            Vec3 origin = new Vec3(data.endX(), data.endY(), data.endZ());
            boolean shadow = origin.m_82557_(center) > 0.25;
            if (shadow) AwakenedAtlasBatch.segment(buffer, matrix, eye, center, origin, 0.13, 3, soul, opacity * 0.65F);
            AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, shadow ? origin : center,
                    1.45, 3, soul, opacity * 0.8F, (float) Math.toRadians(Math.floorMod(data.variant(), 360)));
        }
        // Main tile; type 2 sways by up to 0.2 radians, peaking at mid-life.
        AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center, size, tile, soul, opacity,
                (float) (type == 2 ? Math.sin(progress * Math.PI) * 0.2 : 0.0));
        // The seal above the centre fades in over ages 12 to 19 and fades out over the effect's
        // last 12 ticks.
        if (type == 0 || type == 2) {
            int seal = switch (soul) { case 1 -> 23; case 2 -> 12; case 3 -> 7; default -> 9; };
            float sealOpacity = opacity * Mth.m_14036_((age - 12.0F) / 7.0F, 0.0F, 1.0F)
                    * Mth.m_14036_((effect.duration - age) / 12.0F, 0.0F, 1.0F);
            AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center.m_82520_(0.0, 0.55, 0.0),
                    1.35, seal, soul, sealOpacity, 0.0F);
        }
        // A ring of mirrors at radius 2, eight or three depending on the cap. Each mirror fades in
        // 2 ticks after the previous one and switches tile after age 40. Between age 24 plus its
        // index and age 40, an inner shard also shows at radius 0.8.
        if (soul == 2 && type == 2) {
            int mirrors = ClientVisualConfig.BLADE_COMBAT_VFX_MAX_EFFECTS.get() >= 32 ? 8 : 3;
            for (int index = 0; index < mirrors; index++) {
                double angle = Math.PI * 2.0 * index / mirrors;
                float fade = opacity * Mth.m_14036_((age - index * 2.0F) / 5.0F, 0.0F, 1.0F);
                Vec3 position = center.m_82520_(Math.cos(angle) * 2.0, 0.2, Math.sin(angle) * 2.0);
                AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, position, 1.1,
                        age > 40.0F ? 1 : 0, soul, fade * 0.55F, (float) angle);
                if (age >= 24 + index && age < 40.0F) {
                    AwakenedAtlasBatch.billboardTile(buffer, matrix, eye,
                            center.m_82520_(Math.cos(angle) * 0.8, 0.25, Math.sin(angle) * 0.8),
                            1.75, 3, soul, fade * 0.8F, (float) angle);
                }
            }
        }
    }

    /**
     * Timelines for type 0 awakenings, which last 120 ticks. Each soul's case shows its pieces
     * inside fixed age windows, and all souls end with the same seal step.
     */
    private static void drawAwakening(
            BufferBuilder buffer, Matrix4f matrix, Vec3 eye,
            Vec3 center, int soul, float age, float opacity) {
        Mth.m_14036_(age / 120.0F, 0.0F, 1.0F);
        switch (soul) {
            case 1 -> {
                if (age >= 10.0F && age < 43.0F) {
                    float draw = Mth.m_14036_((age - 10.0F) / 9.0F, 0.0F, 1.0F);
                    float collapse = Mth.m_14036_((age - 32.0F) / 11.0F, 0.0F, 1.0F);
                    for (int index = 0; index < 3; index++) {
                        // Three blades fan out at 0.25 - π/3.5, 0.25 and 0.25 + π/3.5 radians,
                        // staggered 0.2 apart vertically. Collapse shrinks their spread to 32% of
                        // 1.3 and thickens them.
                        double angle = (index - 1) * Math.PI / 3.5 + 0.25;
                        double spread = 1.3 * (1.0 - collapse * 0.68);
                        Vec3 blade = new Vec3(Math.cos(angle), 0.0, Math.sin(angle)).m_82490_(spread);
                        Vec3 lift = new Vec3(0.0, 0.2 * (index - 1), 0.0);
                        AwakenedAtlasBatch.segment(buffer, matrix, eye,
                                center.m_82546_(blade).m_82549_(lift), center.m_82549_(blade).m_82549_(lift),
                                0.065 + collapse * 0.07, 16,
                                soul, opacity * draw * (1.0F - collapse * 0.55F));
                    }
                    // A diagonal strike shows from age 29 to 39, rising over 3 ticks and fading
                    // over the final 5.
                    if (age >= 29.0F && age < 39.0F) {
                        float strike = Mth.m_14036_((age - 29.0F) / 3.0F, 0.0F, 1.0F)
                                * Mth.m_14036_((39.0F - age) / 5.0F, 0.0F, 1.0F);
                        AwakenedAtlasBatch.segment(buffer, matrix, eye,
                                center.m_82520_(-1.9, 1.1, -0.8), center.m_82520_(1.9, -1.1, 0.8),
                                0.13, 21, soul, opacity * strike);
                    }
                }
                float crescent = opacity * Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
                AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center.m_82520_(0.0, 0.65, 0.0),
                        2.5, 19, soul, crescent, 0.0F);
                if (age >= 6.0F && age <= 40.0F) {
                    float iris = opacity * Mth.m_14036_((age - 6.0F) / 5.0F, 0.0F, 1.0F)
                            * Mth.m_14036_((40.0F - age) / 8.0F, 0.0F, 1.0F);
                    AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center.m_82520_(0.25, 0.0, 0.0),
                            1.3, 22, soul, iris, -0.27F);
                }
            }
            case 2 -> {
                // The mirror sits 0.95 below the centre, and its tile changes at age 19.
                Vec3 mirror = center.m_82520_(0.0, -0.95, 0.0);
                AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, mirror,
                        2.1, age < 19.0F ? 0 : 1, soul, opacity * 0.82F, 0.0F);
                if (age >= 8.0F && age < 26.0F) {
                    AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center,
                            1.3, 2, soul, opacity * 0.6F, 0.0F);
                }
                // Four fragments move out from the mirror between ages 18 and 35: radius grows
                // 0.07 per tick, height rises 0.045 per tick, and they fade out from age 23.
                if (age >= 18.0F && age < 35.0F) {
                    float emerge = opacity * Mth.m_14036_((35.0F - age) / 12.0F, 0.0F, 1.0F);
                    for (int index = 0; index < 4; index++) {
                        double angle = Math.PI / 2.0 * index;
                        Vec3 bone = mirror.m_82520_(Math.cos(angle) * (0.2 + 0.07 * (age - 18.0F)),
                                0.35 + Math.max(0.0F, age - 18.0F) * 0.045,
                                Math.sin(angle) * (0.2 + 0.07 * (age - 18.0F)));
                        AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, bone,
                                0.28, 5 + index, soul, emerge, (float) angle);
                    }
                }
            }
            case 3 -> {
                int petals = 12;
                double gather = Mth.m_14036_((age - 16.0F) / 11.0F, 0.0F, 1.0F);
                double scatter = Mth.m_14036_((age - 32.0F) / 12.0F, 0.0F, 1.0F);
                for (int index = 0; index < petals; index++) {
                    double angle = Math.PI * 2.0 * index / petals + age * 0.08;
                    // Radius shrinks from 1.2 to 0.1 as gather completes over ages 16 to 27, then
                    // expands to 1.7 as scatter completes over ages 32 to 44.
                    double radius = 1.2 - gather * 1.1 + scatter * 1.6;
                    Vec3 petal = center.m_82520_(Math.cos(angle) * radius,
                            Math.sin(angle * 2.0) * (0.35 + 0.08 * scatter),
                            Math.sin(angle) * radius);
                    AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, petal,
                            0.36, 5, soul, opacity * 0.8F, (float) angle);
                }
                if (age >= 16.0F && age <= 32.0F) {
                    AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center,
                            1.1, 2, soul, opacity * Mth.m_14036_((age - 16.0F) / 7.0F, 0.0F, 1.0F), 0.0F);
                }
            }
            default -> {
                // Three chain links orbit while age is under 27, dimmed to 0.35 strength after age
                // 17.
                for (int index = 0; index < 3 && age < 27.0F; index++) {
                    double angle = age * 0.2 + index * Math.PI * 2.0 / 3.0;
                    Vec3 chain = center.m_82520_(Math.cos(angle) * 0.52, -0.25 + index * 0.27, Math.sin(angle) * 0.52);
                    AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, chain, 0.65, 4,
                            soul, opacity * (age <= 17.0F ? 0.8F : 0.35F), (float) angle);
                }
                if (age >= 12.0F && age <= 23.0F) {
                    AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center, 2.3, 8, soul,
                            opacity * Mth.m_14036_((age - 12.0F) / 3.0F, 0.0F, 1.0F)
                                    * Mth.m_14036_((23.0F - age) / 6.0F, 0.0F, 1.0F), 0.0F);
                }
            }
        }
        // The seal fades in over 4 ticks from age 23 (25 for soul 2) and fades out over 11 ticks
        // ending at age 43; soul 1 at age 25 gives 2 / 4 = 0.5 strength.
        int seal = switch (soul) { case 1 -> 23; case 2 -> 12; case 3 -> 7; default -> 9; };
        float sealOpacity = opacity * Mth.m_14036_((age - (soul == 2 ? 25 : 23)) / 4.0F, 0.0F, 1.0F)
                * Mth.m_14036_((43.0F - age) / 11.0F, 0.0F, 1.0F);
        AwakenedAtlasBatch.billboardTile(buffer, matrix, eye, center.m_82520_(0.0, 0.7, 0.0),
                1.3, seal, soul, sealOpacity, 0.0F);
    }

    /**
     * Flipbook pass. Only soul 2 types 0 and 1 and soul 4 types 0 and 3 are drawn, with a quicker
     * fade of 3 ticks in and 6 out.
     */
    private static void drawAnimation(
            BufferBuilder buffer, Matrix4f matrix, Vec3 eye, Effect effect, float partial, float intensity) {
        AwakenedBladeVfxPacket data = effect.data;
        int soul = data.soul();
        int type = data.type();
        boolean supported = switch (soul) {
            case 1 -> false;
            case 2 -> type == 1 || type == 0;
            case 3 -> false;
            default -> type == 3 || type == 0;
        };
        if (!supported) return;
        float age = effect.age + partial;
        float opacity = Mth.m_14036_(age / 3.0F, 0.0F, 1.0F) * Mth.m_14036_((effect.duration - age) / 6.0F, 0.0F, 1.0F)
                * Mth.m_14036_(intensity, 0.0F, 1.0F);
        int frame = switch (soul) {
            case 1 -> age < 4.0F ? (int) age : age < effect.duration - 6 ? 6
                    : 10 + (int) Math.min(5.0F, age - (effect.duration - 6));
            // Soul 2 advances one frame every 2 ticks, capped at frame 15; soul 4 advances one
            // frame per tick up to frame 7.
            case 2 -> Math.min(15, (int) age / 2);
            case 3 -> data.variant() == 0 ? 15 - Math.min(15, (int) age) : Math.min(15, (int) age);
            default -> Math.min(7, (int) age);
        };
        Vec3 center = new Vec3(data.x(), data.y(), data.z());
        // Soul 4 type 3 is drawn at the end position instead of the origin.
        if (soul == 4 && type == 3) center = new Vec3(data.endX(), data.endY(), data.endZ());
        double size = soul == 2 ? 2.0 : soul == 3 ? 1.3 : 1.9;
        if (soul == 1) size = 2.8;
        // Camera-facing basis: right is world up crossed with the normal, with a fallback when the
        // view runs straight along the vertical axis; up is the normal crossed with right, and
        // each is scaled to half the size.
        Vec3 normal = eye.m_82546_(center);
        if (normal.m_82556_() < 0.001) normal = new Vec3(0, 0, 1);
        normal = normal.m_82541_();
        Vec3 right = new Vec3(0, 1, 0).m_82537_(normal);
        if (right.m_82556_() < 0.001) right = new Vec3(1, 0, 0);
        right = right.m_82541_().m_82490_(size * 0.5);
        Vec3 up = normal.m_82537_(right).m_82541_().m_82490_(size * 0.5);
        // The frame picks column frame % 4 and row frame / 4, inset by half a texel so
        // neighbouring cells do not bleed; frame 6 gives u0 = 256.5 / 512 ≈ 0.501 and v0 = 128.5 /
        // 512 ≈ 0.251.
        float u0 = (frame % 4 * 128 + 0.5F) / 512.0F;
        float v0 = (frame / 4 * 128 + 0.5F) / 512.0F;
        float u1 = (frame % 4 * 128 + 127.5F) / 512.0F;
        float v1 = (frame / 4 * 128 + 127.5F) / 512.0F;
        VfxPrimitives.texturedQuad(buffer, matrix, center.m_82546_(right).m_82549_(up),
                center.m_82546_(right).m_82546_(up), center.m_82549_(right).m_82546_(up),
                center.m_82549_(right).m_82549_(up), u0, v0, u1, v1, opacity, 0xFFFFFF);
    }

    /**
     * One queued effect: the packet plus its age in ticks, which onTick advances, compared with a
     * duration fixed at construction.
     */
    private static final class Effect {
        final AwakenedBladeVfxPacket data;
        final int duration;
        int age;

        Effect(AwakenedBladeVfxPacket data) {
            this.data = data;
            // Lifetimes are in ticks by type; type 2 depends on the soul. Type 5 takes its
            // lifetime from endX clamped to 1 to 200 and truncated: 350 gives 200, and 0.4 gives
            // 1.
            duration = switch (data.type()) {
                case 0 -> 120;
                case 1 -> 18;
                case 2 -> data.soul() == 3 ? 64 : data.soul() == 4 ? 40 : 56;
                case 3 -> data.soul() == 4 ? 26 : 12;
                case 5 -> (int) Math.max(1, Math.min(200, data.endX()));
                case 7 -> 8;
                case 8 -> 12;
                case 13 -> 3;
                case 14 -> 12;
                default -> 18;
            };
        }
    }
}
