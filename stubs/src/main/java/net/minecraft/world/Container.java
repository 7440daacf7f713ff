// Stand-in for Minecraft's Container: a fixed number of item stack slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    /** Called after a slot's contents changed. */
    default void setChanged() { m_6596_(); }

    /** setChanged, as containers override it. */
    default void m_6596_() {}
}
