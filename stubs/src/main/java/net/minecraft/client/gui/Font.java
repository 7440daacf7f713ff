// Stand-in for Minecraft's Font: every character is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import org.joml.Matrix4f;

public class Font {
    public final int f_92710_ = 9;
    /** The line height as the blade studio reads it; the same 9. */
    public final int f_92713_ = f_92710_;

    /** width (Component) */
    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    /** width (FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        int[] width = {0};
        text.m_13731_((index, style, codePoint) -> { width[0] += 6; return true; });
        return width[0];
    }

    /** width */
    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * 6; }
    /** width (of text) */
    public int m_92852_(net.minecraft.network.chat.FormattedText text) { return m_92895_(text.getString()); }
    /** getSplitter */
    public net.minecraft.client.StringSplitter m_92865_() { return new net.minecraft.client.StringSplitter(codePoint -> 6); }

    /** split: wraps at spaces so no line is wider than the width; each character keeps its part's style. */
    public List<FormattedCharSequence> m_92923_(net.minecraft.network.chat.FormattedText text, int width) {
        List<Integer> points = new ArrayList<>();
        List<net.minecraft.network.chat.Style> styles = new ArrayList<>();
        flatten(text, net.minecraft.network.chat.Style.f_131099_, points, styles);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, width / 6);
        for (int start = 0, end = 0; end <= points.size(); end++) {
            if (end < points.size() && points.get(end) != '\n') continue;
            List<Integer> line = new ArrayList<>();
            for (int word = start; word <= end; ) {
                int stop = word;
                while (stop < end && points.get(stop) != ' ') stop++;
                // A word longer than the line stays whole here, while Minecraft's split breaks it
                // between characters.
                if (!line.isEmpty() && line.size() + 1 + stop - word > perLine) {
                    lines.add(sequence(line, points, styles));
                    line = new ArrayList<>();
                }
                if (!line.isEmpty()) line.add(word - 1);
                for (int i = word; i < stop; i++) line.add(i);
                word = stop + 1;
            }
            lines.add(sequence(line, points, styles));
            start = end + 1;
        }
        return lines;
    }

    /** A component's own text in its style (or its parent's, when it has none), then its siblings'. */
    private static void flatten(net.minecraft.network.chat.FormattedText text, net.minecraft.network.chat.Style parent,
                                List<Integer> points, List<net.minecraft.network.chat.Style> styles) {
        if (!(text instanceof Component component)) {
            text.getString().codePoints().forEach(cp -> { points.add(cp); styles.add(parent); });
            return;
        }
        net.minecraft.network.chat.Style style = component.m_7383_().equals(net.minecraft.network.chat.Style.f_131099_) ? parent : component.m_7383_();
        component.m_214077_().text().codePoints().forEach(cp -> { points.add(cp); styles.add(style); });
        for (Component sibling : component.m_7360_()) flatten(sibling, style, points, styles);
    }

    private static FormattedCharSequence sequence(List<Integer> line, List<Integer> points, List<net.minecraft.network.chat.Style> styles) {
        return sink -> {
            for (int i = 0; i < line.size(); i++) if (!sink.m_6411_(i, styles.get(line.get(i)), points.get(line.get(i)))) return false;
            return true;
        };
    }

    /** The render type text is given to. */
    public static final RenderType TEXT = RenderType.m_173215_("text", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
            256, false, false, RenderType.CompositeState.m_110628_().m_110691_(false));

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** drawInBatch: one quad per character, 6 by 9, given to the buffer's text type; returns the end x. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        // The shadow, display mode and background arguments are ignored here, while Minecraft also
        // draws a darker offset copy when shadow is set and a background quad for a nonzero
        // background colour.
        VertexConsumer out = buffers.m_6299_(TEXT);
        float a = (color >>> 24) / 255F, r = (color >> 16 & 255) / 255F, g = (color >> 8 & 255) / 255F, b = (color & 255) / 255F;
        int count = text.getString().codePointCount(0, text.getString().length());
        for (int i = 0; i < count; i++) {
            float left = x + i * 6;
            for (float[] corner : new float[][]{{left, y}, {left, y + 9}, {left + 6, y + 9}, {left + 6, y}})
                out.m_252986_(matrix, corner[0], corner[1], 0).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        }
        return (int) x + count * 6;
    }
}
