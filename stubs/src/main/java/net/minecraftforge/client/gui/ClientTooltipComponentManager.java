// Stand-in for Forge's ClientTooltipComponentManager: the client components that draw tooltip
// data, from the factories the mods registered (the launcher hands it the registration).
package net.minecraftforge.client.gui;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

public final class ClientTooltipComponentManager {
    private static RegisterClientTooltipComponentFactoriesEvent factories = new RegisterClientTooltipComponentFactoriesEvent();

    private ClientTooltipComponentManager() {}

    public static void init(RegisterClientTooltipComponentFactoriesEvent registered) { factories = registered; }

    /** createClientTooltipComponent: null for data no factory draws. */
    public static ClientTooltipComponent createClientTooltipComponent(TooltipComponent data) { return factories.create(data); }
}
