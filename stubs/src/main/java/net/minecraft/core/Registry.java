// Stand-in for Minecraft's Registry: ids to values.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** get */
    T m_7745_(ResourceLocation id);
    /** getKey */
    ResourceLocation m_7981_(T value);
    /** containsKey */
    boolean m_7804_(ResourceLocation id);
    /** keySet */
    Set<ResourceLocation> m_6566_();
}
