/*
 * Turns an awakened soul fragment's tooltip into one custom component. gather removes the text
 * lines, drops the first (name) line, and packs the rest into a Data record with the width, screen
 * height and expanded flag; it places that record ahead of any non-text components. Forge builds a
 * View from that record through the registered factory. The View wraps the text into styled rows
 * and reuses one static Layout until the font, width, screen height or text change, or resources
 * reload. Each draw updates the shared SCROLL state, which the wheel handler moves only while the
 * pointer is where the tooltip was last drawn.
 */
package dev.velsario.client;

import com.mojang.datafixers.util.Either;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.item.AwakenedSoulFragmentItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Replaces the soul fragment's text lines with one custom component that draws
 * an animated title and a scrollable, animated body; other tooltip components
 * remain below it.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class SoulFragmentTooltipRenderer {
    /**
     * Snapshot taken when the tooltip is gathered; expanded is read once here, so Scroll.bind sees
     * a changed value as a reason to reset the offset.
     */
    private record Data(ItemStack stack, String soul, List<FormattedText> text, int width, int screenHeight,
                        boolean expanded)
            implements TooltipComponent {}
    /**
     * One wrapped line split into runs drawn left to right, each moving the cursor by its own
     * measured width.
     */
    private record Row(List<Run> runs) {
        /**
         * Groups consecutive code points that share a style and flushes the group when the style
         * changes; previous is a one-slot array because the lambda cannot reassign a local.
         * Example: plain "ab" followed by animated "cd" becomes runs "ab", "c", "d".
         */
        static Row of(Font font, FormattedCharSequence line) {
            ArrayList<Run> runs = new ArrayList<>();
            StringBuilder buffer = new StringBuilder();
            Style[] previous = new Style[]{null};
            line.m_13731_((index, style, code) -> {
                if (!style.equals(previous[0]) && buffer.length() > 0) {
                    add(runs, font, buffer.toString(), previous[0]);
                    buffer.setLength(0);
                }
                previous[0] = style;
                buffer.appendCodePoint(code);
                return true;
            });
            // Flushes the last group, which no style change follows.
            if (buffer.length() > 0) add(runs, font, buffer.toString(), previous[0]);
            return new Row(List.copyOf(runs));
        }
        private static void add(List<Run> runs, Font font, String value, Style style) {
            boolean motion = SoulGuideText.MOTION.equals(style.m_131189_());
            // Animated words are split into one run per code point so each glyph can be lit separately,
            // while ordinary text remains one run.
            if (motion) value.codePoints().forEach(code -> addGlyph(runs, font, new String(Character.toChars(code)), style, true));
            else addGlyph(runs, font, value, style, false);
        }
        private static void addGlyph(List<Run> runs, Font font, String value, Style style, boolean motion) {
            MutableComponent text = Component.m_237113_(value).m_130948_(style);
            // Text with no colour falls back to the same ink SoulGuideText uses for plain text;
            // body() lights each glyph starting from this colour.
            runs.add(new Run(text, font.m_92852_(text), motion,
                    style.m_131135_() == null ? 0xD6D3CE : style.m_131135_().m_131265_()));
        }
    }
    private record Run(Component text, int width, boolean animated, int color) {}
    /**
     * Wrapped rows plus the inputs they came from; View compares those inputs to decide whether
     * the rows can be reused.
     */
    private record Layout(List<FormattedText> source, Font font, int width, int screenHeight, List<Row> lines) {}

    /**
     * Lowest priority lets other handlers add their lines first, so those lines are folded into
     * the body too.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void gather(RenderTooltipEvent.GatherComponents event) {
        if (!(event.getItemStack().m_41720_() instanceof AwakenedSoulFragmentItem soul)) return;
        List<FormattedText> text = new ArrayList<>();
        List<Either<FormattedText, TooltipComponent>> foreign = new ArrayList<>();
        // Text lines go to the body; every other component is kept and re-added after the custom
        // one, in its original order.
        for (Either<FormattedText, TooltipComponent> element : event.getTooltipElements()) {
            element.ifLeft(text::add);
            element.ifRight(value -> foreign.add(Either.right(value)));
        }
        if (!text.isEmpty()) text.remove(0); // The name line is drawn by the title instead.
        int preferred = event.getMaxWidth() > 0 ? event.getMaxWidth() : 330;
        // Example: a screen 200 wide gives max(80, 164) = 164, under the 330 cap; with no event
        // maximum, preferred is 330, so 164 stands.
        int width = Math.min(330, Math.max(80, event.getScreenWidth() - 36));
        // Honour a tighter maximum width supplied with the event.
        width = Math.min(width, preferred);
        // Clearing first makes the custom component the first element.
        event.getTooltipElements().clear();
        event.getTooltipElements().add(Either.right(new Data(
                event.getItemStack(), soul.soul(), List.copyOf(text), width,
                event.getScreenHeight(), AwakenedSoulGuideTooltip.expanded())));
        event.getTooltipElements().addAll(foreign);
    }
    @SubscribeEvent
    public static void colors(RenderTooltipEvent.Color event) {
        if (!(event.getItemStack().m_41720_() instanceof AwakenedSoulFragmentItem soul)) return;
        int accent = accent(soul.soul());
        event.setBackgroundStart(0xF016151C);
        event.setBackgroundEnd(0xF00B0F15);
        // mix returns only RGB, so the ORed byte sets the border's alpha; the top edge leans 35%
        // toward a pale tone, the bottom 65% toward a dark one.
        event.setBorderStart(0xD0000000 | mix(accent, 0xE7DECA, .35));
        event.setBorderEnd(0xB0000000 | mix(accent, 0x15212D, .65));
    }
    /**
     * One scroll state shared by every tooltip: draws write it and the wheel handler reads it,
     * with seen and lastScroll as clock timestamps.
     */
    private static final class Scroll {
        Screen screen;
        ItemStack stack;
        boolean expanded;
        int offset;
        int max;
        double mouseX;
        double mouseY;
        long seen;
        long lastScroll;
        /**
         * Keeps the offset only while the same screen, stack and expanded state are showing and
         * the last draw was within 250; otherwise it starts at the top. The clamp into 0..limit
         * stops a shorter body from leaving the offset past its end.
         */
        void bind(Data data, int limit) {
            Screen screenNow = Minecraft.m_91087_().f_91080_;
            if (screen != screenNow || stack != data.stack || expanded != data.expanded
                    || Util.m_137550_() - seen > 250L) offset = 0;
            screen = screenNow;
            stack = data.stack;
            expanded = data.expanded;
            max = limit;
            offset = Math.max(0, Math.min(max, offset));
        }
        /**
         * Records when and where the tooltip was last drawn, rescaling the window mouse position
         * by the ratio of the two size readings so it can be compared with the scroll event's
         * coordinates.
         */
        void drawn() {
            Minecraft mc = Minecraft.m_91087_();
            seen = Util.m_137550_();
            mouseX = mc.f_91067_.m_91589_() * mc.m_91268_().m_85445_()
                    / mc.m_91268_().m_85443_();
            mouseY = mc.f_91067_.m_91594_() * mc.m_91268_().m_85446_()
                    / mc.m_91268_().m_85444_();
        }
    }
    private static final Scroll SCROLL = new Scroll();

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void scroll(ScreenEvent.MouseScrolled.Pre event) {
        // Takes the wheel only when the tooltip is expanded and can scroll, was drawn on this
        // screen within 180, and the pointer has moved at most one unit since; otherwise the
        // screen handles the wheel as usual.
        if (!AwakenedSoulGuideTooltip.expanded() || SCROLL.screen != event.getScreen() || SCROLL.max <= 0
                || Util.m_137550_() - SCROLL.seen > 180L
                || Math.abs(event.getMouseX() - SCROLL.mouseX) > 1
                || Math.abs(event.getMouseY() - SCROLL.mouseY) > 1) return;
        // A delta of 1.0 moves 30 pixels; a positive delta lowers the offset toward the top.
        SCROLL.offset = Math.max(0, Math.min(SCROLL.max,
                SCROLL.offset - (int) Math.round(event.getScrollDelta() * 30.0)));
        // body() pauses text animation for 300 after this timestamp.
        SCROLL.lastScroll = Util.m_137550_();
        // Cancelling keeps the screen underneath from scrolling as well.
        event.setCanceled(true);
    }
    /**
     * Single-entry cache shared by all View instances; the reload listener clears it so rows are
     * rebuilt after resources change.
     */
    private static Layout cached;

    @Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Factories {
        @SubscribeEvent
        public static void register(RegisterClientTooltipComponentFactoriesEvent event) {
            event.register(Data.class, View::new);
        }
        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((ResourceManagerReloadListener)
                    manager -> cached = null);
        }
    }
    private SoulFragmentTooltipRenderer() {}
    private static final class View implements ClientTooltipComponent {
        private final Data data;
        private final List<Row> lines;
        private final int bodyHeight;
        private final int fullHeight;
        View(Data data) {
            this.data = data;
            Font font = Minecraft.m_91087_().f_91062_;
            // Lines are wrapped 12 narrower than the component, leaving room for the left inset
            // and the scrollbar.
            if (cached == null || cached.font != font || cached.width != data.width
                    || cached.screenHeight != data.screenHeight
                    || !cached.source.equals(data.text)) {
                ArrayList<Row> wrapped = new ArrayList<>();
                for (FormattedText text : data.text)
                    for (FormattedCharSequence line : font.m_92923_(text, data.width - 12))
                        wrapped.add(Row.of(font, line));
                cached = new Layout(data.text, font, data.width, data.screenHeight, List.copyOf(wrapped));
            }
            lines = cached.lines;
            // Rows are 11 high; the body shows at most the screen height minus 70, and never less
            // than 22. Example: 30 rows on a screen 240 high give fullHeight 330 and bodyHeight
            // 170, so 160 of scrolling.
            fullHeight = lines.size() * 11;
            bodyHeight = Math.min(fullHeight, Math.max(22, data.screenHeight - 70));
        }
        /**
         * 26 covers the icon, title and divider above the body, and 14 covers the footer below it.
         */
        @Override public int m_142103_() { return 26 + bodyHeight + 14; }
        @Override public int m_142069_(Font font) { return data.width; }
        @Override
        public void m_183452_(Font font, int x, int y, GuiGraphics g) {
            // Binding before drawing clamps the offset to this layout's range.
            SCROLL.bind(data, Math.max(0, fullHeight - bodyHeight));
            SCROLL.drawn();
            int accent = accent(data.soul);
            g.m_280480_(data.stack, x + 1, y);
            title(g, font, data.stack.m_41786_().getString(), data.soul, x + 23, y + 3, data.width - 25);
            g.m_280024_(x, y + 20, x + data.width, y + 21, 0x90000000 | accent, 0x12000000 | accent);
            int top = y + 26;
            int bottom = top + bodyHeight;
            g.m_280588_(x, top, x + data.width, bottom);
            // Starts at the first row that can reach the visible area and stops once a row begins
            // below the body; offset 45 starts at row 4, drawn at top - 1.
            for (int i = Math.max(0, SCROLL.offset / 11); i < lines.size(); i++) {
                int row = top + i * 11 - SCROLL.offset;
                if (row >= bottom) break;
                body(g, font, lines.get(i), data.soul, x + 2, row, i);
            }
            g.m_280618_();
            if (SCROLL.max > 0) {
                // The thumb is sized by the visible share, at least 8: 170*170/330 = 87. Its
                // position scales offset/max over the free track, so with max 160 and offset 80 it
                // sits (170-87)*80/160 = 41 below top.
                int thumb = Math.max(8, bodyHeight * bodyHeight / Math.max(1, fullHeight));
                int at = top + (bodyHeight - thumb) * SCROLL.offset / SCROLL.max;
                g.m_280509_(x + data.width - 3, top, x + data.width - 2, bottom, 0x352F3945);
                g.m_280509_(x + data.width - 3, at, x + data.width - 2, at + thumb, 0xC0000000 | accent);
            }
            // Footer key: scroll when expanded and scrollable, release when expanded but all rows
            // fit, seal when collapsed.
            MutableComponent footer = Component.m_237115_("tooltip.blade_tetra.soul_fragment."
                    + (data.expanded
                    ? SCROLL.max > 0 ? "scroll" : "release" : "seal"));
            g.m_280614_(font, footer, x + 2, bottom + 4, 0x8D929A, false);
        }
    }
    private static void body(GuiGraphics g, Font font, Row row, String soul, int x, int y, int rowIndex) {
        // Animation stops for 300 after a wheel scroll, so the text holds still while it moves.
        boolean animate = ClientVisualConfig.ANIMATE_SOUL_FRAGMENT_TEXT.get()
                && Util.m_137550_() - SCROLL.lastScroll > 300L;
        double time = Util.m_137550_() / 1000.0;
        int cursor = 0;
        int index = 0;
        for (Run run : row.runs) {
            if (animate && run.animated) {
                // Phase drops .34 per glyph and .17 per row, so the highlight travels along each
                // line and down the rows.
                double phase = time * 1.7 - index * .34 - rowIndex * .17;
                // Lighting per soul: senbonzakura gives sharp peaks up to .60; raikiri gives brief
                // flashes that need a row-wide charge and a per-glyph cell to peak together;
                // akatsuki gives one pulse for all its text, up to .32; any other soul gives a
                // soft wave up to .28.
                double d = switch (soul) {
                    case "senbonzakura" -> Math.pow(Math.max(0, Math.cos(phase)), 6) * .60;
                    case "raikiri" -> {
                        double charge = Math.pow(Math.max(0, Math.cos(time * 2.4 + rowIndex * 1.9)), 24);
                        double cell = Math.pow(Math.max(0, Math.cos(index * .8 - time * 3.0)), 4);
                        yield charge * cell * .75;
                    }
                    case "akatsuki" -> (.5 + .5 * Math.sin(time * 2.1)) * .32;
                    default -> (.5 + .5 * Math.sin(phase)) * .28;
                };
                double light = d;
                // Kyouka draws a faint, pulsing afterimage one pixel to the right of each glyph.
                if (soul.equals("kyouka")) {
                    // Afterimage alpha runs from 18 to 50 and is placed above the RGB bits.
                    int alpha = (int) (18 + 32 * Math.pow(
                            Math.max(0, Math.cos(time * 1.1 + rowIndex)), 8));
                    MutableComponent echo = run.text.m_6881_()
                            .m_130938_(style -> style.m_178520_(0x8DC6CE));
                    g.m_280614_(font, echo, x + cursor + 1, y,
                            alpha << 24 | 0x8DC6CE, false);
                }
                // Blends the run's colour toward a warm white by the lighting amount, which mix
                // clamps to 0..1.
                MutableComponent lit = run.text.m_6881_()
                        .m_130938_(style -> style.m_178520_(
                                mix(run.color, 0xFFF3DC, light)));
                g.m_280614_(font, lit, x + cursor, y, run.color, false);
            } else {
                g.m_280614_(font, run.text, x + cursor, y, run.color, false);
            }
            cursor += run.width;
            index++;
        }
    }
    private static void title(GuiGraphics g, Font font, String name, String soul, int x, int y, int width) {
        boolean animate = ClientVisualConfig.ANIMATE_SOUL_FRAGMENT_TITLES.get();
        double time = animate ? Util.m_137550_() / 1000.0 : 0.0;
        int base = accent(soul);
        int cursor = 0;
        int index = 0;
        g.m_280588_(x - 1, y - 2, x + width, y + 13);
        // At most 80 code points are drawn, and the loop ends once the cursor reaches width, so
        // the last glyph may be partly cut off.
        for (int code : name.codePoints().limit(80).toArray()) {
            MutableComponent glyph = Component.m_237113_(
                            new String(Character.toChars(code)))
                    .m_130944_(ChatFormatting.BOLD, ChatFormatting.ITALIC);
            int advance = font.m_92852_(glyph);
            // Each glyph bobs up to .35 on a wave that lags .55 per glyph; with animation off,
            // shine is fixed at .15, giving a mix weight of .15*.8+.2 = .32.
            double wave = animate ? Math.sin(time * 1.8 - index * .55) * .35 : 0.0;
            double shine = animate
                    ? Math.pow(Math.max(0, Math.cos(index * .45 - time * 1.1)), 8) : .15;
            int color = mix(base, 0xFFF4D9, shine * .80 + .20);
            g.m_280168_().m_85836_();
            g.m_280168_().m_85837_(x + cursor, y + wave, 0);
            // The dark copy one pixel down and right is drawn first, so the coloured glyph sits
            // over its shadow.
            g.m_280614_(font, glyph, 1, 1, 0x24141D, false);
            g.m_280614_(font, glyph, 0, 0, color, false);
            g.m_280168_().m_85849_();
            cursor += advance;
            index++;
            if (cursor >= width) break;
        }
        g.m_280618_();
        if (animate) { // A short glint sliding back and forth under the title.
            // The glint x swings between 0 and the drawn title width less 2, kept between 4 and
            // width.
            int at = (int) ((Math.sin(time * .65) * .5 + .5)
                    * Math.min(width, Math.max(4, cursor - 2)));
            g.m_280509_(x + at, y + 16, x + Math.min(width, at + 3), y + 17,
                    0xC0000000 | mix(base, 0xFFFFFF, .65));
        }
    }
    private static int accent(String soul) { return SoulGuideText.accent(soul); }
    /**
     * Blends two RGB colours channel by channel after clamping t to 0..1; the alpha bits of the
     * inputs are dropped. Example: mix(0x000000, 0xFFFFFF, .5) gives 127 per channel, which is
     * 0x7F7F7F.
     */
    private static int mix(int a, int b, double t) {
        t = Math.max(0, Math.min(1, t));
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int v = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return r << 16 | g << 8 | v;
    }
}
