// Stand-in for Minecraft's ItemPredicate: matches a stack whose item is one of a set (any item when the set is empty).
package net.minecraft.advancements.critereon;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemPredicate {
    private final Set<Item> items;

    public ItemPredicate(Set<Item> items) { this.items = Set.copyOf(items); }

    public boolean matches(ItemStack stack) {
        // Empty stacks never match here, while Minecraft's ANY predicate matches them.
        return !stack.m_41619_() && (items.isEmpty() || items.contains(stack.m_41720_()));
    }
}
