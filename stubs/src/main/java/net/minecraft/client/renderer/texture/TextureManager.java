// Stand-in for Minecraft's TextureManager: the textures registered under ids.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> dynamicIds = new HashMap<>();

    /** register: replaces (and closes) what the id held before. */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** register (dynamic): files the texture under a new id made from the name. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int number = dynamicIds.merge(name, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("minecraft",
                String.format(Locale.ROOT, "dynamic/%s_%d", name, number));
        m_118495_(id, texture);
        return id;
    }

    /** release: forgets and closes the texture. */
    public void m_118513_(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    /**
     * Null for an unregistered id, where the game's getTexture loads and registers the file as a
     * texture.
     */
    public AbstractTexture get(ResourceLocation id) { return textures.get(id); }
    public Map<ResourceLocation, AbstractTexture> textures() { return Map.copyOf(textures); }
}
