// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity renderer from a context.
package net.minecraft.client.renderer.blockentity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T> {
    BlockEntityRenderer<T> create(Context context);

    /** What renderers are built with (nothing is needed here). */
    class Context {
        /**
         * Empty; the game's carries dispatchers, models and font.
         */
        public Context() {}
    }
}
