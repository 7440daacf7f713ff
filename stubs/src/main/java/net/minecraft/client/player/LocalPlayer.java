// Stand-in for Minecraft's LocalPlayer: the client's player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /** What the client showed this player (action bar lines prefixed "[action bar] "). */
    public final java.util.List<String> messages = new java.util.ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    @Override public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {
        // Records the text; the game shows it in chat or on the action bar.
        messages.add((actionBar ? "[action bar] " : "") + message.getString());
    }
    /** sendSystemMessage: into the client's chat. */
    public void m_213846_(net.minecraft.network.chat.Component message) { messages.add(message.getString()); }
}
