// Stand-in for Minecraft's UseOnContext: who used which stack on what.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;

    public UseOnContext(Player player, InteractionHand hand, ItemStack stack) {
        this.player = player;
        this.hand = hand;
        this.stack = stack;
    }

    public Player m_43723_() { return player; }
    public ItemStack m_43722_() { return stack; }
    /**
     * Taken from the player, unlike Minecraft, which stores the level apart from the player.
     */
    public Level m_43725_() { return player.m_9236_(); }
}
