// Stand-in for the blade mod's model manager: OBJ models read from the client's assets, cached.
package mods.flammpfeil.slashblade.client.renderer.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class BladeModelManager {
    private static final BladeModelManager INSTANCE = new BladeModelManager();
    private final Map<ResourceLocation, WavefrontObject> cache = new HashMap<>();

    public static BladeModelManager getInstance() { return INSTANCE; }

    /** The model, or null when the assets hold none or it can't be read. */
    public synchronized WavefrontObject getModel(ResourceLocation id) {
        if (cache.containsKey(id)) return cache.get(id);
        WavefrontObject model = Minecraft.m_91087_().m_91098_().m_213713_(id).map(resource -> {
            try {
                return new WavefrontObject(id.toString(), resource.m_215507_());
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }).orElse(null);
        cache.put(id, model);
        return model;
    }

    public synchronized void clear() { cache.clear(); }
}
