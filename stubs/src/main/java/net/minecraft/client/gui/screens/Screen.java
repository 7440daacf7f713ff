// Stand-in for Minecraft's Screen: keeps its widgets, hands them mouse and key input (so the
// launcher can click buttons and type into fields) and renders them into a GuiGraphics.
package net.minecraft.client.gui.screens;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    private static final int KEY_ESCAPE = 256;
    private static boolean shiftDown;
    private static boolean altDown;

    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { f_96539_ = title; }

    public Component title() { return f_96539_; }

    /** init: the launcher calls this when the screen opens; it rebuilds the widgets. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        focused = null;
        m_7856_();
    }

    /** init: where a screen adds its widgets. */
    protected void m_7856_() {}

    /** resize */
    public void m_6574_(Minecraft minecraft, int width, int height) { m_6575_(minecraft, width, height); }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() { widgets.clear(); }

    /** children */
    public List<? extends GuiEventListener> m_6702_() { return widgets; }

    /** The widgets, in the order they were added. */
    public List<AbstractWidget> widgets() { return List.copyOf(widgets); }

    /** tick */
    public void m_86600_() {}

    /** render: draws the widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) { graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010); }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    /** onClose: opens no screen. */
    public void m_7379_() {
        if (f_96541_ == null) return;
        try {
            Method setScreen = f_96541_.getClass().getMethod("m_91152_", Screen.class);
            setScreen.invoke(f_96541_, (Object) null);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("The client cannot close screens", failure);
        }
    }

    /** removed: called when another screen replaces this one. */
    public void m_7861_() {}

    /** getFocused */
    public GuiEventListener m_7222_() { return focused; }

    /** setFocused */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    /** isDragging */
    public boolean m_7282_() { return dragging; }
    /** setDragging */
    public void m_7897_(boolean value) { dragging = value; }

    @Override public void setFocused(boolean value) {}
    @Override public boolean m_93696_() { return true; }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                m_7522_(widget);
                if (button == 0) m_7897_(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        m_7897_(false);
        // Minecraft sends the release to the child under the mouse; this stub sends it to the
        // focused widget, wherever the mouse is.
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.isMouseOver(mouseX, mouseY) && widget.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        // Minecraft also moves focus here on Tab and the arrow keys; this stub only hands the key
        // to the focused widget.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }

    /** hasShiftDown */
    public static boolean m_96638_() { return shiftDown; }
    /** hasAltDown */
    public static boolean m_96639_() { return altDown; }

    /** The launcher sets which modifier keys are held. */
    public static void setModifiers(boolean shift, boolean alt) {
        // Minecraft reads held keys from the window; here hasShiftDown and hasAltDown return only
        // what was last passed in.
        shiftDown = shift;
        altDown = alt;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + f_96539_.getString() + "]"; }
}
