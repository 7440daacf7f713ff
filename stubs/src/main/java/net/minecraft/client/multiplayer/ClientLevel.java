// Stand-in for Minecraft's ClientLevel: the client's copy of the level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registries;

    public ClientLevel(RegistryAccess registries) {
        super(true);
        this.registries = registries;
    }

    @Override public MinecraftServer m_7654_() { return null; }
    @Override public RegistryAccess m_9598_() { return registries; }
}
