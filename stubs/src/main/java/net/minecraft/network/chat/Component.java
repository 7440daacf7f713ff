// Stand-in for Minecraft's Component: chat text with contents, style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    /** getContents */
    ComponentContents m_214077_();
    Style m_7383_();
    List<Component> m_7360_();

    /** getString */
    @Override default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().text());
        m_7360_().forEach(c -> out.append(c.getString()));
        return out.toString();
    }

    /** copy */
    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_());
        copy.m_6270_(m_7383_());
        m_7360_().forEach(copy::m_7220_);
        return copy;
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    /** translatable */
    static MutableComponent m_237115_(String key) { return m_237110_(key); }
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }
    /** translatableWithFallback */
    static MutableComponent m_264568_(String key, String fallback) {
        return new MutableComponent(new TranslatableContents(key, fallback, new Object[0]));
    }
    static MutableComponent m_237119_() { return m_237113_(""); }
}
