// Stand-in for Minecraft's CommonComponents: the shared button labels.
package net.minecraft.network.chat;

public final class CommonComponents {
    /** GUI_CANCEL */
    public static final Component f_130656_ = Component.m_237115_("gui.cancel");

    private CommonComponents() {}
}
