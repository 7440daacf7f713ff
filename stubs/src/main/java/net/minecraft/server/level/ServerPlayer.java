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
    /**
     * The player holds its own level here, where Minecraft reads it from the server's operator
     * list.
     */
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
    /** hasPermissions */
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    private int containerCounter;

    /** openMenu: the provider's menu becomes the open one here; the client opens the same type's menu and screen. */
    public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, m_150109_(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        f_36096_ = menu;
        int id = containerCounter;
        Component title = provider.getDisplayName();
        // No packet is sent here: the client's screen opens through the channel's clientSide hook,
        // where Minecraft sends an open-screen packet.
        net.minecraftforge.network.simple.SimpleChannel.clientSide.accept(
                () -> net.minecraft.client.gui.screens.MenuScreens.open(menu.m_6772_(), id, title));
        return java.util.OptionalInt.of(id);
    }

    /** closeContainer: the open menu is removed and the inventory's own is open again. */
    public void m_6915_() {
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) { messages.add(message.getString()); }
    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        // Messages are only recorded as plain text here, where Minecraft sends them to the client.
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
