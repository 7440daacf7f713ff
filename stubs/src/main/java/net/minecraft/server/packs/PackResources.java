// Stand-in for Minecraft's PackResources: a pack, known here by its id.
package net.minecraft.server.packs;

@FunctionalInterface
public interface PackResources {
    /** packId */
    String m_8017_();
}
