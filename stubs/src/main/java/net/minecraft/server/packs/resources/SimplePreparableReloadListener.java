// Stand-in for Minecraft's SimplePreparableReloadListener: prepare, then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    /** prepare */
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);
    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override public void reload(ResourceManager manager) {
        // Both steps run at once on the calling thread here, with an empty profiler. Minecraft
        // runs the prepare step on a background executor and the apply step afterwards on the game
        // thread.
        m_5787_(m_5944_(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }
}
