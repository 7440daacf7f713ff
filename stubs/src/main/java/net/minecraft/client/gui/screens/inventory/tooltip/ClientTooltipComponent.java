// Stand-in for Minecraft's ClientTooltipComponent: one drawn part of a tooltip with its size.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public interface ClientTooltipComponent {
    /** getHeight */
    int m_142103_();

    /** getWidth */
    int m_142069_(Font font);

    /** renderImage */
    default void m_183452_(Font font, int x, int y, GuiGraphics graphics) {}
}
