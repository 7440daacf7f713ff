/*
 * Static drawing helpers with fixed colours, used by the studio screens.
 */
package dev.velsario.export;

import net.minecraft.client.gui.GuiGraphics;

/** The look shared by the workbench and the studio screens. */
final class BladeStudioStyle {
    /** A dark lacquered panel with a bronze rim one pixel wide, inside a shadow edge. */
    static void panel(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        // Three fills are painted in order, each one pixel further in. Later fills cover the
        // middle, leaving a one-pixel ring of each earlier colour.
        graphics.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xFF0B0907);
        graphics.m_280509_(x0, y0, x1, y1, 0xFF8A6A3F);
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF1C1713);
    }

    private BladeStudioStyle() {}
}
