// Stand-in for Minecraft's EntityRendererProvider: makes an entity renderer from a context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are built with (nothing is needed here). */
    class Context {
        /**
         * Empty; the game's carries the dispatcher, models and font.
         */
        public Context() {}
    }
}
