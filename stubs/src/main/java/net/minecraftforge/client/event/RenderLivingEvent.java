// Stand-in for Forge's RenderLivingEvent: posted before and after a living entity is drawn; M is
// the entity's model type.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class RenderLivingEvent<T extends LivingEntity, M> extends LivingEvent {
    /**
     * This event carries only the entity; Forge's also gives the renderer, pose stack, buffers and
     * light.
     */
    private final T entity;

    protected RenderLivingEvent(T entity) {
        super(entity);
        this.entity = entity;
    }

    @Override public T getEntity() { return entity; }

    @Cancelable
    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Pre(T entity) { super(entity); }
    }

    public static class Post<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Post(T entity) { super(entity); }
    }
}
