// Stand-in for the modular-tool mod's ItemModule: a module of one slot, with its variants, read from the stack's tag.
package se.mickelus.tetra.module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.module.data.VariantData;

public class ItemModule {
    private final String slot;
    private final String key;
    private final List<VariantData> variants;

    public ItemModule(String slot, String key, VariantData... variants) {
        this.slot = slot;
        this.key = key;
        this.variants = List.copyOf(Arrays.asList(variants));
    }

    /** The module key, e.g. {@code slashblade/katana_blade}; the slot's tag entry names it. */
    public String getKey() { return key; }

    /** The slot, e.g. {@code slashblade/blade}. */
    public String getSlot() { return slot; }

    /**
     * The variant named by the stack's {@code <key>_material} entry; the first variant when that
     * names none of them, null when the module has no variant.
     */
    public VariantData getVariantData(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        String name = tag == null ? "" : tag.m_128461_(key + "_material");
        for (VariantData variant : variants) {
            if (name.equals(variant.key)) return variant;
        }
        return variants.isEmpty() ? null : variants.get(0);
    }

    /**
     * Takes this module off the stack: the slot's entry (when it names this module), the module's
     * data entries ({@code <key>_...}) and the slot's improvements ({@code <slot>:...}). Returns
     * the items salvaged, none here.
     */
    public ItemStack[] removeModule(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return new ItemStack[0];
        if (key.equals(tag.m_128461_(slot))) tag.m_128473_(slot);
        for (String name : new ArrayList<>(tag.m_128431_())) {
            if (name.startsWith(key + "_") || name.startsWith(slot + ":")) tag.m_128473_(name);
        }
        return new ItemStack[0];
    }

    @Override public String toString() { return "ItemModule[" + slot + " = " + key + "]"; }
}
