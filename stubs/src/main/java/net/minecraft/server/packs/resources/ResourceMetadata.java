// Stand-in for Minecraft's ResourceMetadata: a file's .mcmeta sections; none are read here.
package net.minecraft.server.packs.resources;

public interface ResourceMetadata {
    /** EMPTY */
    ResourceMetadata f_215577_ = new ResourceMetadata() {};
}
