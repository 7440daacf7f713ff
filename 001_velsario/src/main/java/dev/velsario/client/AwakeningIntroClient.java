/*
 * Plays a timed client-side intro that spells a translated name glyph by glyph over a dark band.
 * begin stores one Intro tied to the current level. The tick handler ages it once per unpaused
 * tick and drops it at age 120 or when the level changes. render draws it each frame through the
 * overlay, using the timeline's fade, tint and smooth curves. The static fields active and world
 * are the only state shared between these paths.
 */
package dev.velsario.client;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.easteregg.AwakeningPresentationTimeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AwakeningIntroClient {
    /**
     * The single running intro, or null; begin replaces it, and cancel, the 120-tick limit or a
     * level change clear it.
     */
    private static Intro active;
    /**
     * Level the intro began in; tick and render both compare it with the current level so an intro
     * never carries over into another world.
     */
    private static ClientLevel world;

    /**
     * Does nothing without a level or with a soul the timeline rejects; age lets the caller start
     * mid-sequence, e.g. age 78 makes the first glyph start appearing at once.
     */
    public static void begin(int soul, int age) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !AwakeningPresentationTimeline.validSoul(soul)) return;
        world = mc.f_91073_;
        // The name is translated once here, so the glyph list stays fixed for the intro's whole
        // life.
        String source = Component.m_237115_(AwakeningPresentationTimeline.nameKey(soul)).getString();
        active = new Intro(soul, source);
        active.age = age;
    }

    public static void cancel() {
        active = null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so age grows once per client tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Any level switch, including to null, discards the intro before it can be aged.
        if (world != mc.f_91073_) {
            world = mc.f_91073_;
            active = null;
        }
        // While m_91104_ is true the age is frozen, so the intro stays on screen without
        // advancing.
        if (mc.m_91104_() || active == null) return;
        active.age++;
        if (active.age >= 120) active = null;
    }

    static void render(GuiGraphics g, int width, int height, float partialTick) {
        // Read once so the same Intro instance is used for the whole frame.
        Intro intro = active;
        if (intro == null || world != Minecraft.m_91087_().f_91073_
                || Minecraft.m_91087_().f_91066_.f_92062_
                || !ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()) return;
        Font font = Minecraft.m_91087_().f_91062_;
        // time adds partialTick for smooth motion between ticks, while the fade uses the
        // whole-tick age.
        float time = intro.age + partialTick;
        float opacity = AwakeningPresentationTimeline.fade(intro.age);
        if (opacity <= 0.0F) return;

        int y = Math.round(height * 0.38F);
        int accent = AwakeningPresentationTimeline.tint(intro.soul);
        // At full opacity the veil alpha is 60 of 255; at opacity 0.5 it is 30.
        int veil = Math.round(60.0F * opacity);
        g.m_280509_(0, y - 34, width, y + 46, (veil << 24) | 0x080B16);
        g.m_280509_(width / 4, y + 23, width * 3 / 4, y + 24, withAlpha(accent, 0.65F * opacity));
        String label = "TRUE NAME REVELATION";
        g.m_280056_(font, label, (width - font.m_92895_(label)) / 2, y - 24,
                withAlpha(0xB6BDCC, 0.60F * opacity), false);

        int total = 0;
        // Each glyph counts its width plus a 2px gap, matching the advance in the drawing loop
        // below.
        for (String glyph : intro.glyphs) total += font.m_92895_(glyph) + 2;
        int x = width / 2 - total / 2;
        for (int i = 0; i < intro.glyphs.size(); i++) {
            String glyph = intro.glyphs.get(i);
            int glyphWidth = font.m_92895_(glyph);
            // Glyph i starts at time 78 + 1.35·i and the argument reaches 1 eight ticks later,
            // e.g. glyph 0 spans ticks 78–86 and glyph 4 starts at 83.4.
            float appear = AwakeningPresentationTimeline.smooth((time - 78.0F - i * 1.35F) / 8.0F);
            if (appear > 0.0F) {
                float dx = 0;
                float dy = 0;
                float glyphOpacity = 1.0F;
                // Every offset is scaled by (1 - appear), so glyphs settle into their row as
                // appear rises.
                if (intro.soul == 1) {
                    // Soul 1: first-half glyphs slide in from 24px left, the rest from the right,
                    // alternating up and down by 9px.
                    dx = (i < intro.glyphs.size() / 2 ? -1 : 1) * (1.0F - appear) * 24.0F;
                    dy = (i % 2 == 0 ? -1 : 1) * (1.0F - appear) * 9.0F;
                } else if (intro.soul == 2) {
                    dy = (1.0F - appear) * 22.0F;
                    // Soul 2 also draws a faint copy 13px lower whose rise is scaled to 30%.
                    g.m_280056_(font, glyph, x + Math.round(dx), y + 13 + Math.round(dy * 0.3F),
                            withAlpha(0x4EA4CD, 0.20F * opacity * appear), false);
                } else if (intro.soul == 3) {
                    // Soul 3 offsets each glyph along an angle of i·1.8 radians, scattering them
                    // in different directions.
                    dy = (1.0F - appear) * 21.0F * (float) Math.sin(i * 1.8D);
                    dx = (1.0F - appear) * 11.0F * (float) Math.cos(i * 1.8D);
                } else {
                    dy = (1.0F - appear) * -8.0F;
                    // Before time 88, a glyph whose (int)time + 3i is divisible by 5 flickers to
                    // 30% opacity.
                    if (time < 88.0F && ((int) time + i * 3) % 5 == 0) glyphOpacity = 0.30F;
                }
                g.m_280056_(font, glyph, x + Math.round(dx), y + Math.round(dy),
                        withAlpha(accent, opacity * appear * glyphOpacity), true);
            }
            // x advances even for glyphs not yet shown, so the row layout never shifts.
            x += glyphWidth + 2;
        }
        // Soul 1 adds a slash line that widens over 4 ticks to total+22 px; its alpha factor is
        // 0.67 at 82, peaks at 86, and is 0.25 at 95.
        if (intro.soul == 1 && time >= 82.0F && time < 96.0F) {
            float cut = AwakeningPresentationTimeline.smooth((time - 82.0F) / 4.0F);
            int half = Math.round((total + 22) * cut / 2.0F);
            g.m_280509_(width / 2 - half, y + 4, width / 2 + half, y + 5,
                    withAlpha(0xFFE6EA, (1.0F - Math.abs(time - 86.0F) / 12.0F) * opacity * 0.86F));
        }
    }

    /**
     * Clamps alpha to 0–255 and returns 0 when alpha is below 4, e.g. opacity 0.01 gives 3 and
     * yields 0.
     */
    private static int withAlpha(int rgb, float opacity) {
        int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255.0F)));
        return alpha < 4 ? 0 : (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Splitting by code point keeps surrogate pairs together as one glyph.
     */
    private static final class Intro {
        final int soul;
        final List<String> glyphs = new ArrayList<>();
        int age;

        Intro(int soul, String title) {
            this.soul = soul;
            title.codePoints().forEach(codePoint -> glyphs.add(new String(Character.toChars(codePoint))));
        }
    }

    private AwakeningIntroClient() {}
}
