// Stand-in for Minecraft's Slot: one slot of a container shown at a position in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    private final Container container;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public boolean m_5857_(ItemStack stack) { return true; }

    public boolean m_8010_(Player player) { return true; }

    public ItemStack m_7993_() { return container.m_8020_(slot); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() { container.setChanged(); }

    public int m_6641_() { return 64; }

    /** The most this slot takes of the stack: the smaller of its own limit and the stack's. */
    int limitFor(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }

    /** Called when a player takes the stack out. */
    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }
}
