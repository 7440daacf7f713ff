// Stand-in for Forge's EntityRenderersEvent (mod bus): registering entity and block entity
// renderers, then the finished renderer map.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entities = new LinkedHashMap<>();
        private final Map<Object, BlockEntityRendererProvider<?>> blockEntities = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            entities.put(type, provider);
        }

        /** The block entity type is the game's BlockEntityType. */
        public <T> void registerBlockEntityRenderer(Object type, BlockEntityRendererProvider<T> provider) {
            // Any object is accepted as the type here, with no check; in Forge the parameter is a
            // BlockEntityType.
            blockEntities.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() { return Map.copyOf(entities); }
        public Map<Object, BlockEntityRendererProvider<?>> blockEntityRenderers() { return Map.copyOf(blockEntities); }
    }

    /** Posted once every renderer is built; the renderers sit in a private field named renderers. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;

        /**
         * The renderers can't be read back from this stub, unlike Forge's AddLayers, which hands
         * one out through getRenderer for an entity type.
         */
        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers) {
            this.renderers = Map.copyOf(renderers);
        }
    }
}
