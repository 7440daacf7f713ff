// Stand-in for Minecraft's MultiLineEditBox: a text area that keeps its value, limits its
// length and tells its listener of every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_ENTER = 257;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> listener = text -> {};
    private int ticks;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.placeholder = placeholder;
    }

    /** getValue */
    public String m_239249_() { return value; }

    /** setValue: cut to the character limit. */
    public void m_240159_(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        listener.accept(value);
    }

    /** Types text at the end of the value, as far as the limit allows. */
    public void insertText(String text) {
        int room = Math.max(0, characterLimit - value.length());
        // Text goes at the end of the value here, while Minecraft inserts it at the cursor and
        // replaces any selection.
        m_240159_(value + text.substring(0, Math.min(room, text.length())));
    }

    /** setCharacterLimit */
    public void m_239313_(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        characterLimit = limit;
        if (value.length() > limit) m_240159_(value.substring(0, limit));
    }

    /** setValueListener */
    public void m_239273_(Consumer<String> value) { listener = value; }
    /** tick */
    public void m_239213_() { ticks++; }
    public Component placeholder() { return placeholder; }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!f_93623_ || !f_93624_ || !m_93696_() || character < ' ') return false;
        insertText(String.valueOf(character));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_ || !m_93696_()) return false;
        if (keyCode == KEY_ENTER) {
            insertText("\n");
            return true;
        }
        if (keyCode == KEY_BACKSPACE && !value.isEmpty()) {
            m_240159_(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.widget(this);
    }

    @Override public String toString() { return "MultiLineEditBox[" + value + "]"; }
}
