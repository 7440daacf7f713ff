// Stand-in for Minecraft's Ingredient: accepts a stack whose item is one of a set.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    public static Ingredient m_43929_(Item... items) { return new Ingredient(List.of(items)); }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack passes an empty ingredient here, unlike Minecraft, which rejects null.
        if (stack == null || stack.m_41619_()) return items.isEmpty();
        return items.contains(stack.m_41720_());
    }

    @Override public String toString() { return "Ingredient" + items; }
}
