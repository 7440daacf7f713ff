// Stand-in for Forge's ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer current;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return current; }
    /**
     * Forge tracks the server itself; here only this setter sets it.
     */
    public static void setCurrentServer(MinecraftServer server) { current = server; }
}
