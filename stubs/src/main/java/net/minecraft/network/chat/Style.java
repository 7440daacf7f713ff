// Stand-in for Minecraft's Style: the formatting of a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class));
    private final Set<ChatFormatting> formats;
    private TextColor color;
    private String insertion;

    private Style(Set<ChatFormatting> formats) { this.formats = formats; }

    /**
     * A colour format or RESET only joins the set here and leaves the colour as it is, where
     * Minecraft's applyFormat sets the colour or clears the style.
     */
    public Style m_131157_(ChatFormatting format) {
        EnumSet<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        next.add(format);
        return with(next, color, insertion);
    }

    private static Style with(Set<ChatFormatting> formats, TextColor color, String insertion) {
        Style style = new Style(formats);
        style.color = color;
        style.insertion = insertion;
        return style;
    }

    /**
     * A null Boolean clears the flag here, where Minecraft keeps null as unset.
     */
    private Style flag(ChatFormatting format, boolean on) {
        EnumSet<ChatFormatting> next = EnumSet.noneOf(ChatFormatting.class);
        next.addAll(formats);
        if (on) next.add(format); else next.remove(format);
        return with(next, color, insertion);
    }

    /** withColor */
    public Style m_178520_(int rgb) { return with(formats, TextColor.m_131266_(rgb), insertion); }
    /** withBold */
    public Style m_131136_(Boolean bold) { return flag(ChatFormatting.BOLD, Boolean.TRUE.equals(bold)); }
    /** withItalic */
    public Style m_131155_(Boolean italic) { return flag(ChatFormatting.ITALIC, Boolean.TRUE.equals(italic)); }
    /** withInsertion */
    public Style m_131138_(String value) { return with(formats, color, value); }
    /** getColor */
    public TextColor m_131135_() { return color; }
    /** isBold */
    public boolean m_131154_() { return formats.contains(ChatFormatting.BOLD); }
    /** getInsertion */
    public String m_131189_() { return insertion; }

    @Override public boolean equals(Object other) {
        return other instanceof Style s && s.formats.equals(formats) && java.util.Objects.equals(s.color, color)
                && java.util.Objects.equals(s.insertion, insertion);
    }
    @Override public int hashCode() { return java.util.Objects.hash(formats, color, insertion); }

    public Set<ChatFormatting> formats() { return formats; }
}
