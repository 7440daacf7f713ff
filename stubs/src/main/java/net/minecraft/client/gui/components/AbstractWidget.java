// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen with a message, that can be
// active, visible and focused, and answers clicks inside it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    /** width */
    public int f_93618_;
    /** height */
    public int f_93619_;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** getX */
    public int m_252754_() { return x; }
    /** getY */
    public int m_252907_() { return y; }
    /** setX */
    public void m_252865_(int value) { x = value; }
    /** setY */
    public void m_253211_(int value) { y = value; }
    /** setWidth */
    public void m_93674_(int value) { f_93618_ = value; }

    /** setMessage */
    public void m_93666_(Component value) { message = value; }
    public Component message() { return message; }
    /** getMessage */
    public Component m_6035_() { return message; }

    /** setTooltip */
    public void m_257544_(Tooltip value) { tooltip = value; }
    public Tooltip tooltip() { return tooltip; }

    @Override public boolean m_93696_() { return focused; }
    @Override public void setFocused(boolean value) { focused = value; }

    /** render: draws the widget when visible. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Unlike Minecraft, whose render also updates the hovered state and the tooltip, this stub
        // only calls renderWidget, so a set tooltip is never shown.
        if (f_93624_) m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // Minecraft plays the button click sound before onClick; this stub plays no sound.
        onClick(mouseX, mouseY);
        return true;
    }

    /** What a left click inside the widget does. */
    protected void onClick(double mouseX, double mouseY) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + (message == null ? "" : message.getString()) + "]";
    }
}
