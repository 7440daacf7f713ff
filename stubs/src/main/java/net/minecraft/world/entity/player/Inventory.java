// Stand-in for Minecraft's Inventory: 36 slots, a selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>();
    /** offhand: one slot. */
    public final List<ItemStack> f_35976_ = new ArrayList<>(List.of(ItemStack.f_41583_));
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        f_35978_ = player;
        for (int i = 0; i < 36; i++) f_35974_.add(ItemStack.f_41583_);
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }
    public ItemStack m_8020_(int slot) { return f_35974_.get(slot); }
    public void m_6836_(int slot, ItemStack stack) { f_35974_.set(slot, stack); }
    public int m_6643_() { return f_35974_.size(); }
    /** getFreeSlot: the first empty main slot, or -1. */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /** add: merges into matching stacks, then the first free slot; empties what it took. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Slots are tried in order here; the game tries the selected hotbar slot and the off-hand
        // first, and never merges damaged items.
        for (ItemStack slot : f_35974_) {
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack) && slot.m_41613_() < slot.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                slot.m_41769_(moved);
                stack.m_41774_(moved);
                if (stack.m_41619_()) return true;
            }
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
        }
        return false;
    }
}
