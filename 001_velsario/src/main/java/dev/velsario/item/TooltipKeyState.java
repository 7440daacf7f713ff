/*
 * Reports whether Alt or Shift is held for tooltips, answering false outside the client
 * distribution so ClientTooltipKeyState is consulted only on the client.
 */
package dev.velsario.item;

import dev.velsario.client.ClientTooltipKeyState;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

final class TooltipKeyState {
    static boolean isAltDown() {
        return FMLEnvironment.dist == Dist.CLIENT && ClientTooltipKeyState.isAltDown();
    }

    static boolean isShiftDown() {
        return FMLEnvironment.dist == Dist.CLIENT && ClientTooltipKeyState.isShiftDown();
    }

    private TooltipKeyState() {
    }
}
