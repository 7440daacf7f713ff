/*
 * Forwards two Screen static key-state queries, one per modifier named by each method.
 */
package dev.velsario.client;

import net.minecraft.client.gui.screens.Screen;

public final class ClientTooltipKeyState {
    public static boolean isAltDown() {
        return Screen.m_96639_();
    }

    public static boolean isShiftDown() {
        return Screen.m_96638_();
    }

    private ClientTooltipKeyState() {}
}
