// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and the moves of stacks between them.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_() { return menuType; }

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** A click on the menu's button id; true when the menu handled it. */
    public boolean m_6366_(Player player, int id) { return false; }

    public abstract boolean m_6875_(Player player);

    /** Shift-click on a slot: moves its stack elsewhere and returns what was moved, or the empty stack. */
    public abstract ItemStack m_7648_(Player player, int slot);

    /** The menu is closed. */
    public void m_6877_(Player player) {}

    /** broadcastChanges: sends changed slots to the client; in one process there is nothing to send. */
    public void m_38946_() {}

    /**
     * Moves as much of the stack as fits into slots start (inclusive) to end (exclusive): first onto
     * stacks of the same item and tag, then into empty slots that accept it. Backwards when reverse.
     * Shrinks the given stack; true when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack held = slot.m_7993_();
                if (held.m_41619_() || !ItemStack.m_150942_(held, stack)) continue;
                int limit = Math.min(slot.limitFor(held), held.m_41741_());
                int room = limit - held.m_41613_();
                if (room <= 0) continue;
                int amount = Math.min(room, stack.m_41613_());
                held.m_41769_(amount);
                stack.m_41774_(amount);
                slot.m_6654_();
                moved = true;
            }
        }
        // This loop keeps filling further empty slots while any of the stack is left, unlike
        // Minecraft, which puts the rest into the first empty slot that accepts it and stops.
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            int amount = Math.min(slot.limitFor(stack), stack.m_41613_());
            if (amount <= 0) continue;
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(amount);
            stack.m_41774_(amount);
            slot.m_5852_(placed);
            moved = true;
        }
        return moved;
    }
}
