/*
 * Builds and caches one triangle-mode render type per texture for the sealed-blade backplate, so a
 * recently used texture gets the same RenderType instance back. get is synchronized because the
 * shared LinkedHashMap is not thread-safe by itself.
 */
package dev.zalmenex.runtime;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

final class PortableBackplateRenderType extends RenderType {
    /**
     * Access order (the third argument is true) moves each key that is read or written to the end,
     * so the first key in iteration is the least recently used.
     */
    private static final Map<ResourceLocation, RenderType> CACHE =
            new LinkedHashMap<>(16, 0.75F, true);

    private PortableBackplateRenderType() {
        super("sealed_blade_backplate", DefaultVertexFormat.f_85812_, VertexFormat.Mode.TRIANGLES,
                256, false, false, () -> {}, () -> {});
    }

    static synchronized RenderType get(ResourceLocation texture) {
        RenderType renderType = CACHE.get(texture);
        if (renderType == null) {
            // Only the texture shard depends on the argument; every other shard is a fixed
            // constant shared by all cached entries.
            renderType = m_173215_(
                    "sealed_blade_backplate", DefaultVertexFormat.f_85812_, VertexFormat.Mode.TRIANGLES,
                    256, false, false, RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173101_)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110139_)
                            .m_110661_(f_110110_)
                            .m_110671_(f_110153_)
                            .m_110677_(f_110155_)
                            .m_110691_(false));
            CACHE.put(texture, renderType);
            // Evict the least recently used entry once the cache grows past its bound.
            if (CACHE.size() > 64) {
                // One removal per insert keeps the size at no more than 64, since each insert adds
                // exactly one entry.
                CACHE.remove(CACHE.keySet().iterator().next());
            }
        }
        return renderType;
    }
}
