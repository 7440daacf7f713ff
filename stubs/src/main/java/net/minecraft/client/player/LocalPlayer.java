// Stand-in for Minecraft's LocalPlayer: the client's player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** What the client's chat showed. */
    public final java.util.List<String> messages = new java.util.ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    /** sendSystemMessage: into the client's chat. */
    public void m_213846_(net.minecraft.network.chat.Component message) { messages.add(message.getString()); }
}
