// Stand-in for Minecraft's ResourceManagerReloadListener.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    /** onResourceManagerReload */
    void m_6213_(ResourceManager manager);

    /**
     * This reload runs at once on the calling thread, not through Minecraft's preparation barrier
     * and executors.
     */
    @Override default void reload(ResourceManager manager) { m_6213_(manager); }
}
