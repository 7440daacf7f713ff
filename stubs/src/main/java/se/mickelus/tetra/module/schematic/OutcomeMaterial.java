// Stand-in for the modular-tool mod's OutcomeMaterial: the item (and count) an outcome or a material is made of.
package se.mickelus.tetra.module.schematic;

import java.util.List;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class OutcomeMaterial {
    private final ItemPredicate predicate;
    private final List<Item> items;
    private final int count;

    /** Accepts stacks of any of the items (of any item when none is given) with at least count. */
    public OutcomeMaterial(ItemPredicate predicate, int count, Item... items) {
        this.predicate = predicate;
        this.count = count;
        this.items = List.of(items);
    }

    /** The predicate read from data; the same instance for every use of this material. */
    public ItemPredicate getPredicate() { return predicate; }

    public int getCount() { return count; }

    public boolean isValid(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41613_() >= count
                && (items.isEmpty() || items.contains(stack.m_41720_()));
    }
}
