// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final ServerLevel level;
    private final int permission;

    public CommandSourceStack(Entity entity, ServerLevel level, int permission) {
        this.entity = entity;
        this.level = level;
        this.permission = permission;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    public MinecraftServer m_81377_() { return level.m_7654_(); }
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw CommandSyntaxException.of("A player is required to run this command here");
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        // Broadcast is ignored, where the game also informs operators; a non-player source gets
        // nothing.
        if (entity instanceof ServerPlayer player) player.m_213846_(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // A text prefix marks failure where the game colours it red.
        if (entity instanceof ServerPlayer player) player.m_213846_(Component.m_237113_("[error] " + message.getString()));
    }
}
