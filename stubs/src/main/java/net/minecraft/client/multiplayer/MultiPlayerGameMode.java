// Stand-in for Minecraft's MultiPlayerGameMode: the client's requests to the server about menus.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    /** handleInventoryButtonClick: the server's open menu of that id is told of the button. */
    public void m_105208_(int containerId, int buttonId) {
        SimpleChannel.serverSide.accept(() -> {
            // Minecraft sends a button-click packet; here the server's first listed player is told
            // directly.
            ServerPlayer player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().get(0);
            if (player.f_36096_.f_38840_ == containerId && player.f_36096_.m_6366_(player, buttonId)) player.f_36096_.m_38946_();
        });
    }
}
