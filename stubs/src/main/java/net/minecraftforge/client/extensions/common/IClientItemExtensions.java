// Stand-in for Forge's IClientItemExtensions: an item's client-side hooks (here its custom renderer).
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/**
 * getCustomRenderer gives null by default here, whereas Forge's default returns the game's shared
 * block-entity item renderer.
 */
public interface IClientItemExtensions {
    /** The item's own renderer, or null for the usual one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }

    /** The item's extensions, as its initializeClient gives them (none: the defaults), asked once per item. */
    static IClientItemExtensions of(net.minecraft.world.item.Item item) {
        return Holder.BY_ITEM.computeIfAbsent(item, key -> {
            IClientItemExtensions[] given = {new IClientItemExtensions() {}};
            key.initializeClient(extensions -> given[0] = extensions);
            return given[0];
        });
    }

    final class Holder {
        private static final java.util.Map<net.minecraft.world.item.Item, IClientItemExtensions> BY_ITEM =
                new java.util.concurrent.ConcurrentHashMap<>();

        private Holder() {}
    }
}
