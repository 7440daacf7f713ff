// Stand-in for Minecraft's TranslatableContents: a key, a fallback and arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** getKey */
    public String m_237508_() { return key; }

    @Override public String text() {
        String format = Language.m_128107_().m_118919_(key, fallback != null ? fallback : key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            // Java's String.format accepts any conversion here, while Minecraft's translation
            // formatting takes only %s, %n$s and %%.
            return String.format(format, plain);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }
}
