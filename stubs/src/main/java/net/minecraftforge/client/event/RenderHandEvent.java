// Stand-in for Forge's RenderHandEvent: posted before a first-person hand is drawn.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final ItemStack stack;

    public RenderHandEvent(InteractionHand hand, ItemStack stack) {
        this.hand = hand;
        this.stack = stack;
    }

    /**
     * Forge names these getters getHand() and getItemStack(), not hand() and stack().
     */
    public InteractionHand hand() { return hand; }
    public ItemStack stack() { return stack; }
}
