// Stand-in for Minecraft's PreparableReloadListener; the launcher reloads each listener in turn.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Runs at once, with no barrier or executors, unlike Minecraft's reload, which returns a
     * CompletableFuture.
     */
    void reload(ResourceManager manager);
}
