// Stand-in for Minecraft's SimpleContainer: a container that holds its stacks in a fixed-size list.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { items = NonNullList.m_122780_(size, ItemStack.f_41583_); }

    @Override public int m_6643_() { return items.size(); }

    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Stack size is not capped here. Minecraft trims a stack that is larger than the
        // container's limit.
        items.set(slot, stack == null ? ItemStack.f_41583_ : stack);
        setChanged();
    }

    @Override public String toString() { return items.toString(); }
}
