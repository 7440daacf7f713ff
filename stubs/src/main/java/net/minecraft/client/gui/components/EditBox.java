// Stand-in for Minecraft's EditBox: a one-line text field that keeps its value, limits its
// length and tells its responder of every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;
    private int ticks;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** setValue: cut to the length limit. */
    public void m_94144_(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // Setting the same value again returns here without calling the responder, unlike
        // Minecraft, which calls it on every setValue.
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    /** Types text at the end of the value, as far as the length limit allows. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127) clean.append(c);
        int room = Math.max(0, maxLength - value.length());
        // Minecraft inserts at the cursor and replaces any selection; this stub always appends at
        // the end.
        m_94144_(value + clean.substring(0, Math.min(room, clean.length())));
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) m_94144_(value.substring(0, length));
    }

    /** setResponder */
    public void m_94151_(Consumer<String> value) { responder = value; }
    /** setBordered */
    public void m_94182_(boolean value) { bordered = value; }
    /** setTextColor */
    public void m_94202_(int color) { textColor = color; }
    /** setTextColorUneditable */
    public void m_94205_(int color) { textColorUneditable = color; }
    /** setHint */
    public void m_257771_(Component value) { hint = value; }
    public Component hint() { return hint; }
    /** tick */
    public void m_94120_() { ticks++; }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!f_93623_ || !f_93624_ || !m_93696_()) return false;
        insertText(String.valueOf(character));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_ || !m_93696_()) return false;
        if (keyCode == KEY_BACKSPACE && !value.isEmpty()) {
            m_94144_(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.widget(this);
    }

    @Override public String toString() { return "EditBox[" + value + "]"; }
}
