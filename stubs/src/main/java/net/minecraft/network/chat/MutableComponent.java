// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents m_214077_() { return contents; }
    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) { style = style.m_131157_(format); return this; }
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }
    /** setStyle */
    public MutableComponent m_6270_(Style style) { this.style = style; return this; }
    /** withStyle: the given style in place of this one's. */
    public MutableComponent m_130948_(Style style) { return m_6270_(style); }
    /** withStyle (editing this one's) */
    public MutableComponent m_130938_(java.util.function.UnaryOperator<Style> edit) { return m_6270_(edit.apply(style)); }
    /** append */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    /**
     * toString gives the plain text here, where Minecraft's MutableComponent prints its contents,
     * style and siblings instead.
     */
    @Override public String toString() { return getString(); }
}
