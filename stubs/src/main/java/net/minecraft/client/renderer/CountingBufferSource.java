// The launcher's buffer: no drawing happens; it counts the vertices given to each render type
// with its texture, which is what the launcher shows of a frame.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class CountingBufferSource implements MultiBufferSource {
    private final Map<String, Integer> counts = new TreeMap<>();

    @Override public VertexConsumer m_6299_(RenderType type) {
        String key = type + (type.texture() == null ? "" : " " + type.texture());
        return (x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) -> counts.merge(key, 1, Integer::sum);
    }

    public Map<String, Integer> counts() { return counts; }
}
