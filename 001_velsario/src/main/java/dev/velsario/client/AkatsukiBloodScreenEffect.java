/*
 * Draws a short blood-vessel overlay on the HUD while the held blade reports a flow from
 * AkatsukiBloodBlade. Each GUI frame turns that flow into a Cue, which fixes the start time and
 * the variant (returning or not). gui then derives a pulse from the cue's age and draws edge
 * bands, vessel strokes and, for a returning cue that carries health, a heal label. build and
 * branch fill the shared VESSELS list once per cue or screen size, seeded from the cue start so
 * the shape stays the same from frame to frame. All state is static and is dropped when the level
 * or the local player's entity id changes.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.easteregg.AkatsukiBloodBlade;
import dev.velsario.easteregg.AkatsukiBloodRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class AkatsukiBloodScreenEffect {
    @SubscribeEvent
    public static void gui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        // A new level or player entity id discards the cached cue and vessels, so an effect never
        // carries over from the previous world or entity.
        if (world != mc.f_91073_ || mc.f_91074_ == null || owner != mc.f_91074_.m_19879_()) {
            world = mc.f_91073_;
            owner = mc.f_91074_ == null ? -1 : mc.f_91074_.m_19879_();
            cue = null;
            VESSELS.clear();
        }
        if (mc.f_91074_ == null || !mc.f_91074_.m_6084_()) { cue = null; return; }
        if (!ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()) { cue = null; return; }
        // Intensity is capped at 1 but has no lower bound; a value of zero or less skips drawing
        // but keeps the cue, so the effect can resume within its duration.
        float intensity = Math.min(1f,
                ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get().floatValue());
        if (intensity <= 0f) return;
        double now = (double) world.m_46467_() + e.getPartialTick();
        var flow = AkatsukiBloodBlade.flow(mc.f_91074_, mc.f_91074_.m_21205_(), e
                .getPartialTick());
        if (flow != null) {
            // A new cue starts when the flow's start time or direction changes
            double at = now - flow.age();
            // A start time within 0.25 ticks of the current cue's counts as the same cue; anything
            // further apart replaces the cue and clears VESSELS so they are rebuilt with the new
            // seed.
            if (cue == null || Math.abs(cue.at - at) > 0.25 || cue.returning != flow.returning()) {
                cue = new Cue(at, flow.returning(), flow.strength(), flow.health());
                VESSELS.clear();
            }
        }
        // Once started, a cue keeps playing after the flow ends; nothing is drawn while the HUD is
        // hidden or a screen is open.
        if (cue == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        float age = (float) (now - cue.at);
        // After 36 ticks (returning) or 32 ticks (otherwise) the cue stays stored but draws
        // nothing until it is replaced.
        float duration = cue.returning ? 36f : 32f;
        if (age < 0f || age >= duration) return;
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        if (width != w || height != h || VESSELS.isEmpty()) {
            width = w; height = h; build(w, h, (long) cue.at);
        }
        // The pulse rises with smooth(age / 2) and falls with smooth(age / duration); strength
        // then scales it from 0.75 at strength 0 to full at strength 1.
        float pulse = AkatsukiBloodRules.smooth(age / 2f)
                * (1f - AkatsukiBloodRules.smooth(age / duration));
        pulse *= intensity * (0.75f + 0.25f * cue.strength);
        var g = e.getGuiGraphics();
        // Edge glow and vessels are only drawn in first person
        if (mc.f_91066_.m_92176_().m_90612_()) {
            edge(g, w, h, pulse, cue.returning);
            // extent is the deepest depth shown: a returning cue uses 1 minus smooth(age / 28), so
            // vessels withdraw toward the edges; otherwise it is 0.30 plus 0.70 of smooth(age /
            // 6), so outer segments show first.
            float extent = cue.returning
                    ? (1f - AkatsukiBloodRules.smooth(age / 28f))
                    : (0.30f + 0.70f * AkatsukiBloodRules.smooth(age / 6f));
            for (Vessel v : VESSELS) {
                if (v.depth > extent) continue;
                // Softens the reveal front: with depth 0.50 and extent 0.55, fade is 0.05 × 12 =
                // 0.6; a segment 1/12 or more behind the front is fully opaque.
                float fade = Math.min(1f, (extent - v.depth) * 12f);
                // beat swings between 0.85 and 1.0, with its phase shifted by depth so the throb
                // runs along each vessel.
                float beat = 0.85f + 0.15f * (float) Math.sin(age * 0.65f - v.depth * 8f);
                float alpha = pulse * fade * beat;
                // Each segment gets three strokes: a wide dark halo, a core coloured by variant,
                // and a thin bright highlight.
                stroke(g, v, 2.1f, (int) (alpha * 70f), 0x36020D);
                stroke(g, v, 1.0f, (int) (alpha * 185f), cue.returning ? 0xCF3D62 : 0x9C102D);
                stroke(g, v, 0.32f, (int) (alpha * (cue.returning ? 145 : 70)), cue.returning
                        ? 0xFFD1CB : 0xEC5368);
            }
        }
        if (cue.returning && cue.health > 0f) {
            // The label shows half of the cue's health, so 5 becomes "+2.5 ♥"; Locale.ROOT fixes
            // the decimal separator.
            String health = String.format(Locale.ROOT, "+%.1f ♥", cue.health / 2f);
            // The label fades in with smooth(age / 2) and out with smooth((age - 20) / 16); it is
            // centred and starts 55 pixels above the bottom, rising 0.08 pixels per tick.
            int alpha = (int) (255f * AkatsukiBloodRules.smooth(age / 2f)
                    * (1f - AkatsukiBloodRules.smooth((age - 20f) / 16f)) * intensity);
            if (alpha > 3) g.m_280056_(mc.f_91062_, health, (w - mc.f_91062_
                    .m_92895_(health)) / 2, h - 55 - (int) (age * 0.08f), (alpha << 24)
                    | 0xFFD2CB, true);
        }
    }

    /**
     * Draws 18 nested bands that cover the outer 12% of the width and 16% of the height, each as
     * left, right, top and bottom strips. Alpha falls as (1 - t)²: at pulse 1, a non-returning cue
     * gives band 0 an alpha of 96 and band 9 an alpha of 24.
     */
    private static void edge(GuiGraphics g, int w, int h, float pulse, boolean returning) {
        int bands = 18;
        int rgb = returning ? 0xB43A56 : 0x770E25;
        for (int i = 0; i < bands; i++) {
            float t = (float) i / bands;
            int alpha = (int) (pulse * (returning ? 62 : 96) * (1f - t) * (1f - t));
            if (alpha == 0) continue;
            int x0 = (int) (i * w * 0.12f / bands), x1 = (int) ((i + 1) * w * 0.12f / bands);
            int y0 = (int) (i * h * 0.16f / bands), y1 = (int) ((i + 1) * h * 0.16f / bands);
            int color = (alpha << 24) | rgb;
            g.m_280509_(x0, 0, x1, h, color);
            g.m_280509_(w - x1, 0, w - x0, h, color);
            g.m_280509_(x1, y0, w - x1, y1, color);
            g.m_280509_(x1, h - y1, w - x1, h - y0, color);
        }
    }

    /**
     * Draws a segment as a rotated rectangle: the pose moves to the start point, turns to the
     * segment's angle and scales the unit rectangle (0,-1)–(1,1) to the segment's length and to
     * twice its thickness, which is at least 0.18. Alpha is capped at 255 so it fits the colour's
     * top byte.
     */
    private static void stroke(GuiGraphics g, Vessel v, float scale, int alpha, int rgb) {
        if (alpha < 1) return;
        float dx = v.x1 - v.x0, dy = v.y1 - v.y0;
        float length = (float) Math.hypot(dx, dy);
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(v.x0, v.y0, 0f);
        pose.m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        pose.m_85841_(length, Math.max(0.18f, v.radius * scale), 1f);
        g.m_280509_(0, -1, 1, 1, (Math.min(255, alpha) << 24) | rgb);
        pose.m_85849_();
    }

    /**
     * Grows 3 roots per edge at quality 0 and 5 otherwise, which gives 12 or 20 roots of 30
     * segments each. Edges 0–3 are left, right, top and bottom; each root starts 2 pixels
     * offscreen and points inward. A root lands between 15% and 85% of its own slot: with 5 roots,
     * root 2 and a draw of 0.5 give (2 + 0.15 + 0.35) / 5 = 0.5. Root length is 13–25% of the
     * smaller screen side.
     */
    private static void build(int w, int h, long seed) {
        VESSELS.clear();
        Random random = new Random(seed ^ 0xB100D);
        int roots = ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get() == 0 ? 3 : 5;
        // Roots grow inward from each of the four screen edges
        for (int edge = 0; edge < 4; edge++) for (int root = 0; root < roots; root++) {
            float along = (root + 0.15f + random.nextFloat() * 0.70f) / roots;
            float nx = edge == 0 ? 1 : edge == 1 ? -1 : 0;
            float ny = edge == 2 ? 1 : edge == 3 ? -1 : 0;
            float x = edge == 0 ? -2 : edge == 1 ? w + 2 : along * w;
            float y = edge == 2 ? -2 : edge == 3 ? h + 2 : along * h;
            float depth = Math.min(w, h) * (0.13f + random.nextFloat() * 0.12f);
            float radius = Math.max(0.65f, Math.min(w, h) * 0.0045f);
            float bend = (random.nextFloat() - 0.5f) * depth * 0.65f;
            branch(x, y, nx, ny, depth, bend, radius, 0, 1, random, true);
        }
    }

    /**
     * Adds one segment per step (14 for a root, 8 for a side branch) from the previous point. Each
     * point advances along (nx, ny) and is pushed along the perpendicular by a quadratic bend plus
     * a sine wobble that grows with t. The radius tapers to 13% at the tip, and depth runs
     * linearly from startDepth to endDepth.
     */
    private static void branch(float x, float y, float nx, float ny, float length, float bend,
                               float radius, float startDepth, float endDepth, Random random,
                               boolean forks) {
        float previousX = x, previousY = y;
        float phase = random.nextFloat() * 6f;
        int steps = forks ? 14 : 8;
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            float sway = bend * t * t + (float) Math.sin(t * 7f + phase) * length * 0.035f * t;
            float px = x + nx * length * t + ny * sway;
            float py = y + ny * length * t - nx * sway;
            float depth = startDepth + (endDepth - startDepth) * t;
            VESSELS.add(new Vessel(previousX, previousY, px, py, radius * (1f - 0.87f * t), depth));
            // A root forks at step 5 and at step 9, to opposite sides, turning 0.5–0.9 radians.
            // The child gets 65% of the remaining length and extends depth by 0.30, capped at 1;
            // at step 5 of 14 that length is about 0.42 of the root's. Children never fork.
            if (forks && (i == 5 || i == 9)) {
                float angle = (i == 5 ? 1 : -1) * (0.50f + random.nextFloat() * 0.40f);
                float bx = nx * (float) Math.cos(angle) - ny * (float) Math.sin(angle);
                float by = nx * (float) Math.sin(angle) + ny * (float) Math.cos(angle);
                branch(px, py, bx, by, length * (1f - t) * 0.65f, bend * 0.35f,
                        radius * (1f - t) * 0.60f, depth, Math.min(1, depth + 0.30f), random, false);
            }
            previousX = px; previousY = py;
        }
    }

    /**
     * Strength and health are captured when the cue starts; later flow values are ignored until a
     * new cue replaces it.
     */
    private record Cue(double at, boolean returning, float strength, float health) {}
    private record Vessel(float x0, float y0, float x1, float y1, float radius, float depth) {}
    private static final List<Vessel> VESSELS = new ArrayList<>();
    private static ClientLevel world;
    /**
     * owner is the local player's entity id, or -1 when there is none; width and height are the
     * screen size VESSELS was built for.
     */
    private static int owner = -1, width, height;
    private static Cue cue;
    private AkatsukiBloodScreenEffect() {}
}
