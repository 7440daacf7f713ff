// Stand-in for Minecraft's PostPass: one pass of a post chain, drawn with its effect.
package net.minecraft.client.renderer;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;

    public PostPass(EffectInstance effect) { this.effect = effect; }

    /** getEffect */
    public EffectInstance m_110074_() { return effect; }

    @Override public void close() { effect.close(); }
}
