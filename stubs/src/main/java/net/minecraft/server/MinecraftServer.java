// Stand-in for Minecraft's MinecraftServer: one level, its players, registries and commands.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final RegistryAccess registries = new RegistryAccess();
    private final PlayerList players = new PlayerList();
    private final Commands commands = new Commands();
    /**
     * Only this one level exists here, where Minecraft's server keeps one per dimension.
     */
    private final ServerLevel overworld = new ServerLevel(this);
    private int tickCount;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public RegistryAccess m_206579_() { return registries; }
    public PlayerList m_6846_() { return players; }
    public Commands m_129892_() { return commands; }
    public ServerLevel m_129783_() { return overworld; }
    public int m_129921_() { return tickCount; }
    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return advancements; }
    public void countTick() { tickCount++; }

    /** getLevel: the one level, under the overworld's key */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return key == Level.f_46428_ ? overworld : null; }
}
