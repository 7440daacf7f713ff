// Stand-in for Minecraft's GuiEventListener: what a screen hands mouse and key input to.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    /** mouseReleased */
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    /** mouseDragged */
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    /** mouseScrolled */
    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
    /** keyPressed */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char character, int modifiers) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
    void setFocused(boolean focused);
    /** isFocused */
    boolean m_93696_();
}
