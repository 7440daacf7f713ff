// Stand-in for Minecraft's ServerPlayer: a player of the server with chat and permission level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** What chat (and, prefixed "[action bar] ", the action bar) showed. */
    public final List<String> messages = new ArrayList<>();
    private int permissionLevel;
    /** server */
    public final net.minecraft.server.MinecraftServer f_8924_;
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements(this);

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.permissionLevel = permissionLevel;
        this.f_8924_ = level.m_7654_();
    }

    /** getAdvancements */
    public net.minecraft.server.PlayerAdvancements m_8960_() { return advancements; }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public int permissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** sendSystemMessage */
    public void m_213846_(Component message) { messages.add(message.getString()); }
    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add((actionBar ? "[action bar] " : "") + message.getString());
    }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, m_284548_(), permissionLevel); }

    /** teleportTo: the launcher runs one level, so only the position and rotation change there. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != m_9236_()) return;
        m_7678_(x, y, z, yaw, pitch);
    }
}
