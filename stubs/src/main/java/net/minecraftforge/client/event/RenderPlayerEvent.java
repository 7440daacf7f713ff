// Stand-in for Forge's RenderPlayerEvent: posted before and after a player is drawn.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class RenderPlayerEvent extends PlayerEvent {
    protected RenderPlayerEvent(Player player) { super(player); }

    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player) { super(player); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player) { super(player); }
    }
}
