// Stand-in for Minecraft's EffectInstance: one post-effect program and its named uniforms.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.Uniform;

public class EffectInstance implements AutoCloseable {
    private final String name;
    private final Map<String, Uniform> uniforms;

    public EffectInstance(String name, Map<String, Uniform> uniforms) {
        this.name = name;
        this.uniforms = new LinkedHashMap<>(uniforms);
    }

    public String name() { return name; }

    /** getUniform: null when the program has no uniform of that name. */
    public Uniform m_108952_(String uniform) { return uniforms.get(uniform); }

    /**
     * Frees nothing here; the game's close releases the compiled program.
     */
    @Override public void close() {}
}
