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

    /** width */
    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * 6; }

    /** split: wraps at spaces so no line is wider than the width. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, width / 6);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.forText(line.toString(), text.m_7383_()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.forText(line.toString(), text.m_7383_()));
        }
        return lines;
    }

    /** The render type text is given to. */
    public static final RenderType TEXT = RenderType.m_173215_("text", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
            256, false, false, RenderType.CompositeState.m_110628_().m_110691_(false));

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** width of a component */
    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    /** drawInBatch: one quad per character, 6 by 9, given to the buffer's text type; returns the end x. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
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
