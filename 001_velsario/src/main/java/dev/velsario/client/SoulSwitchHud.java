/*
 * Keeps a client-side HUD of the held blade's inscribed souls, fed by two server packets and
 * checked every client tick. accept(SoulSwitchReply) records a switch result and a timed message.
 * accept(SoulActivityPacket) passes trigger and sustain bitmasks into the shared timeline. tick
 * clears all cached state once the player or blade stops qualifying. Every path that passes its
 * checks calls bind, which resets the cached selection, timeline and message when the world, blade
 * id or slot changes, so pulses from one blade never show on another; render then draws the icons,
 * rings, key hint and message.
 */
package dev.velsario.client;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.easteregg.AwakenedBladeCombat;
import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.easteregg.SoulSkillState;
import dev.velsario.network.SoulActivityPacket;
import dev.velsario.network.SoulSwitchReply;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class SoulSwitchHud {
    /**
     * Indexed by Legacy ordinal, so every enum constant, NONE included, gets a texture path from
     * its lowercased name; render looks icons up with style.ordinal().
     */
    private static final ResourceLocation[] ICONS = Arrays.stream(SoulLegacyState.Legacy.values())
            .map(style -> new ResourceLocation("blade_tetra",
                    "textures/gui/soul_switch/" + style.name().toLowerCase(Locale.ROOT) + ".png"))
            .toArray(ResourceLocation[]::new);
    private static final ResourceLocation RING = new ResourceLocation("blade_tetra",
            "textures/gui/soul_switch/pulse.png");
    /**
     * world, bladeId and slot together form the key that bind compares; a change to any one of
     * them resets the rest of the HUD state through remember.
     */
    private static ClientLevel world;
    private static UUID bladeId;
    private static int slot = -1;
    /**
     * Ordinal of the shown soul; render stops drawing when the selection it reads is 0.
     */
    private static int selected;
    private static final SoulHudTimeline TIMELINE = new SoulHudTimeline();
    /**
     * World tick until which message is drawn; 0 hides it at once.
     */
    private static long messageUntil;
    private static Component message;

    /**
     * Ignores a reply whose dimension or slot differs from the client's current values, whose
     * blade id differs from the held stack's tag, or whose soul is not inscribed, so a reply meant
     * for another blade or slot changes nothing.
     */
    public static void accept(SoulSwitchReply reply) {
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || !minecraft.f_91073_.m_46472_().m_135782_().equals(reply.dimension())
                || minecraft.f_91074_.m_150109_().f_35977_ != reply.slot()) return;
        var blade = minecraft.f_91074_.m_21205_();
        var tag = blade.m_41783_();
        if (!SoulSkillState.fusion(blade) || tag == null
                || !tag.m_128403_("blade_tetra_awakened_v2_id")
                || !reply.blade().equals(tag.m_128342_("blade_tetra_awakened_v2_id"))
                || SoulLegacyState.inscribed(blade).stream().noneMatch(style -> style.ordinal() == reply.soul())) return;
        bind(minecraft, blade);
        long now = minecraft.f_91073_.m_46467_();
        // Result 0 is success: the soul is written into the stack's tag and the cached selection,
        // and the message is either the switched text or the reason from unavailable.
        if (reply.result() == 0) {
            tag.m_128405_("blade_tetra_selected_soul", reply.soul());
            selected = reply.soul();
            var soul = SoulLegacyState.Legacy.values()[selected];
            message = SoulSkillState.enabled(blade, soul)
                    ? Component.m_237110_("hud.blade_tetra.soul.switched",
                    SoulLegacyState.displayName(soul))
                    : unavailable(blade, soul);
        } else {
            // Any nonzero result picks a key suffix: 1 is cooldown, 2 is busy, and every other
            // value is dormant.
            message = Component.m_237115_("hud.blade_tetra.soul." + switch (reply.result()) {
                case 1 -> "cooldown";
                case 2 -> "busy";
                default -> "dormant";
            });
        }
        // The preview and message both start at the reply's tick; the message lasts 35 ticks, so a
        // reply at tick 1000 shows it until tick 1035.
        TIMELINE.preview(now, selected);
        messageUntil = now + 35L;
    }

    public static void accept(SoulActivityPacket packet) {
        var minecraft = Minecraft.m_91087_();
        if (!packet.valid() || !AwakenedBladeCombat.replacesLegacy() || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || !minecraft.f_91074_.m_6084_() || minecraft.f_91074_.m_5833_()
                || !minecraft.f_91073_.m_46472_().m_135782_().equals(packet.dimension())
                || minecraft.f_91074_.m_150109_().f_35977_ != packet.slot()) return;
        var blade = minecraft.f_91074_.m_21205_();
        if (!packet.blade().equals(identity(blade)) || SoulLegacyState.active(blade) == SoulLegacyState.Legacy.NONE) return;
        // Soul ordinal n maps to bit n - 1, so ordinal 1 gives 1 and ordinal 2 gives 2, and both
        // inscribed give 3.
        int inscribed = SoulLegacyState.inscribed(blade).stream()
                .mapToInt(style -> 1 << (style.ordinal() - 1)).reduce(0, (a, b) -> a | b);
        // Drops the packet if either mask names a soul that is not inscribed: with inscribed 1 and
        // triggered 2, 2 & ~1 is 2, which is nonzero.
        if (((packet.triggered() | packet.sustained()) & ~inscribed) != 0) return;
        bind(minecraft, blade);
        TIMELINE.update(minecraft.f_91073_.m_46467_(), packet.triggered(), packet.sustained());
    }

    /**
     * Returns null when the stack has no tag or no id key; packet.blade().equals(null) is then
     * false, so such a blade rejects every activity packet.
     */
    private static java.util.UUID identity(net.minecraft.world.item.ItemStack blade) {
        return blade.m_41782_() && blade.m_41783_().m_128403_("blade_tetra_awakened_v2_id")
                ? blade.m_41783_().m_128342_("blade_tetra_awakened_v2_id") : null;
    }

    /**
     * Objects.equals counts two null ids as equal, so a blade without an id does not reset the
     * state on every call.
     */
    private static void bind(Minecraft minecraft, net.minecraft.world.item.ItemStack blade) {
        if (world != minecraft.f_91073_ || !Objects.equals(bladeId, identity(blade))
                || slot != minecraft.f_91074_.m_150109_().f_35977_) remember(minecraft, blade);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the check happens once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        var minecraft = Minecraft.m_91087_();
        // Any failing condition wipes the whole cache, including the timeline, so a later return
        // to the blade starts clean.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !minecraft.f_91074_.m_6084_() || minecraft.f_91074_.m_5833_()
                || !AwakenedBladeCombat.replacesLegacy()
                || SoulLegacyState.active(minecraft.f_91074_.m_21205_()) == SoulLegacyState.Legacy.NONE) {
            world = null;
            bladeId = null;
            slot = -1;
            selected = 0;
            message = null;
            TIMELINE.reset();
            return;
        }
        bind(minecraft, minecraft.f_91074_.m_21205_());
    }

    /**
     * Selection comes from the blade itself, while timeline, message and its expiry are cleared.
     */
    private static void remember(Minecraft minecraft, net.minecraft.world.item.ItemStack blade) {
        world = minecraft.f_91073_;
        bladeId = blade.m_41782_() && blade.m_41783_().m_128403_("blade_tetra_awakened_v2_id")
                ? blade.m_41783_().m_128342_("blade_tetra_awakened_v2_id") : null;
        slot = minecraft.f_91074_.m_150109_().f_35977_;
        selected = SoulSkillState.selected(blade).ordinal();
        TIMELINE.reset();
        message = null;
        messageUntil = 0L;
    }

    /**
     * Broken takes precedence over locked, and only an unlocked soul reports the style it
     * requires.
     */
    private static Component unavailable(net.minecraft.world.item.ItemStack blade, SoulLegacyState.Legacy soul) {
        if (SoulLegacyState.isBroken(blade)) return Component.m_237115_("hud.blade_tetra.soul.broken");
        if (!SoulLegacyState.isUnlocked(blade, soul)) return Component.m_237115_("hud.blade_tetra.soul.dormant");
        return Component.m_237110_("hud.blade_tetra.soul.requires",
                Component.m_237115_(SoulSkillState.requiredStyle(soul).getTranslationKey()));
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        var minecraft = Minecraft.m_91087_();
        // Drawing is skipped while a screen is open, when the player or level is missing, when the
        // player fails the other checks, or when the HUD is turned off in config.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null
                || !minecraft.f_91074_.m_6084_() || minecraft.f_91074_.m_5833_() || !AwakenedBladeCombat.replacesLegacy()
                || !ClientVisualConfig.SHOW_SOUL_SWITCH_HUD.get()) return;
        var blade = minecraft.f_91074_.m_21205_();
        var souls = SoulLegacyState.inscribed(blade);
        if (souls.isEmpty()) return;
        bind(minecraft, blade);
        // The selection is read from the blade on every frame and overwrites the cached value.
        int soul = SoulSkillState.selected(blade).ordinal();
        selected = soul;
        if (soul == 0) return;
        var g = event.getGuiGraphics();
        int size = ClientVisualConfig.SOUL_SWITCH_ICON_SIZE.get();
        int cx = g.m_280182_() / 2 + ClientVisualConfig.SOUL_SWITCH_HUD_X.get();
        int y = g.m_280206_() - 84 - ClientVisualConfig.SOUL_SWITCH_HUD_Y.get();
        int spacing = size + 5;
        // With exactly two souls the pair is centred on cx: size 16 gives spacing 21, start cx -
        // 10, and icons at cx - 10 and cx + 11; any other count starts at cx.
        int start = cx - (souls.size() == 2 ? spacing : 0) / 2;
        // Adds the partial tick so pulses and fades move smoothly between ticks.
        double now = (double) minecraft.f_91073_.m_46467_() + event.getPartialTick();
        boolean autoHide = ClientVisualConfig.AUTO_HIDE_SOUL_SWITCH_HUD.get();
        boolean motion = !ClientVisualConfig.REDUCE_SOUL_SWITCH_MOTION.get()
                && minecraft.f_91066_.m_231924_().m_231551_() > 0.0;
        int index = 0;
        for (var style : souls) {
            int x = start + index++ * spacing;
            // Without auto-hide every icon stays fully visible; with it, a style the timeline has
            // faded to 0 is skipped.
            float alpha = autoHide ? TIMELINE.alpha(style.ordinal(), now) : 1.0f;
            if (alpha <= 0.0f) continue;
            boolean selectedStyle = style.ordinal() == soul;
            boolean active = SoulSkillState.available(blade, style);
            // Unavailable souls are drawn at 45% of the current alpha.
            float iconAlpha = alpha * (active ? 1.0f : 0.45f);
            double age = TIMELINE.pulseAge(style.ordinal(), now);
            // Unselected icons shrink by 4 pixels but never below 14.
            int iconSize = selectedStyle ? size : Math.max(14, size - 4);
            // A pulse lasts 9 ticks: at age 4.5 the icon grows by round(sin(pi/2) * 3) = 3, the
            // ring is size + 8, and its alpha is 0.5 * 0.8 of the icon's.
            if (motion && age >= 0.0 && age < 9.0) {
                iconSize += Math.round((float) Math.sin(Math.PI * age / 9.0) * 3.0f);
                int ring = size + 4 + (int) (age * 1.1);
                icon(g, RING, x, y + size / 2, ring,
                        (float) (1.0 - age / 9.0) * 0.80f * alpha);
            }
            icon(g, ICONS[style.ordinal()], x, y + size / 2, iconSize, iconAlpha);
            if (selectedStyle) {
                // A 4 pixel wide bar under the selected icon, light when available and grey when
                // not.
                g.m_280509_(x - 2, y + size + 1, x + 2, y + size + 2,
                        color(active ? 0xF2DEB3 : 0x87818B, alpha));
                // Two offset grey rectangles mark a selected soul that is unavailable.
                if (!active) {
                    g.m_280509_(x + size / 2 - 5, y + size - 7,
                            x + size / 2, y + size - 2, color(0x9A8A87, alpha));
                    g.m_280509_(x + size / 2 - 4, y + size - 10,
                            x + size / 2 - 1, y + size - 5, color(0x9A8A87, alpha));
                }
            }
        }
        float previewAlpha = autoHide ? TIMELINE.previewAlpha(now) : 1.0f;
        // The key hint only appears when there are exactly two souls to switch between.
        if (souls.size() == 2 && previewAlpha > 0.01f
                && ClientVisualConfig.SHOW_SOUL_SWITCH_KEY.get()) {
            g.m_280653_(minecraft.f_91062_, SoulSwitchInput.SWITCH.m_90863_(),
                    cx, y + size + 5, color(0xAAA2AF, previewAlpha));
        }
        if (message != null && now < messageUntil) {
            // The message uses a fixed opaque colour and does not follow the auto-hide fade.
            g.m_280653_(minecraft.f_91062_, message, cx, y - 13, 0xFFF0E6DF);
        }
    }

    /**
     * Keeps the alpha byte at least 4, so color(rgb, 0.0f) yields alpha 4 rather than 0; rgb must
     * fit in 24 bits or it spills into alpha.
     */
    private static int color(int rgb, float alpha) {
        return (Math.max(4, Math.round(alpha * 255.0f)) << 24) | rgb;
    }

    /**
     * Samples the whole 64 by 64 texture scaled to size and centred on cx, cy; the finally block
     * restores the shader colour and blending even if drawing throws.
     */
    private static void icon(net.minecraft.client.gui.GuiGraphics g,
            ResourceLocation texture, int cx, int cy, int size, float alpha) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        try {
            g.m_280411_(texture, cx - size / 2, cy - size / 2,
                    size, size, 0.0f, 0.0f, 64, 64, 64, 64);
        } finally {
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        }
    }
    private SoulSwitchHud() {
    }
}
