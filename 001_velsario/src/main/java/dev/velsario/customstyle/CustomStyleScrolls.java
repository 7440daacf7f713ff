/*
 * Puts a custom style onto a scroll item and carries it from such a scroll onto a blade. create
 * builds a scroll that lists every custom blade length's module and holds the encoded style. read
 * gets the style back through CustomStyleSpec.decode. forge copies the first readable style onto a
 * blade at the workbench. Scroll and blade keep the style under the same key.
 */
package dev.velsario.customstyle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.blocks.scroll.ScrollItem;

/**
 * Custom-style scrolls: a modular-tool scroll that teaches the custom blades (as the forging
 * scrolls do, under "blade_tetra_scroll") and carries the style under "blade_tetra_custom_style".
 */
public final class CustomStyleScrolls {
    private static final String STYLE = "blade_tetra_custom_style";

    private CustomStyleScrolls() {
    }

    /** The style a scroll carries; null for any other item or a scroll without a valid style. */
    public static CustomStyleSpec read(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Any item other than the scroll, or a stack with no tag, gives null before decoding.
        // decode turns whatever it doesn't accept into null.
        return stack.m_41720_() != ScrollItem.instance || tag == null ? null : CustomStyleSpec.decode(tag.m_128469_(STYLE));
    }

    /**
     * At the workbench: a blade whose slot holds a custom blade module after an upgrade made with
     * a custom-style scroll among the stacks takes the first such scroll's style.
     */
    public static void forge(ItemStack blade, String slot, ItemStack[] stacks) {
        CompoundTag tag = blade.m_41783_();
        // Nothing changes unless the blade has a tag, stacks were given and the slot holds a
        // custom blade module. Blades with other modules keep their tag as it is.
        if (tag == null || stacks == null || !CustomBladeLength.isCustomModule(tag.m_128461_(slot))) return;
        for (ItemStack stack : stacks) {
            CustomStyleSpec spec = stack == null ? null : read(stack);
            if (spec != null) {
                // Only the first scroll with a valid style counts; later ones are ignored. A style
                // already on the blade is overwritten.
                tag.m_128365_(STYLE, spec.encode());
                return;
            }
        }
    }

    public static ItemStack create(CustomStyleSpec spec) {
        ItemStack stack = new ItemStack(ScrollItem.instance);
        CompoundTag scroll = new CompoundTag();
        scroll.m_128359_("key", "custom_style");
        ListTag schematics = new ListTag();
        // The scroll lists every custom length's module, so a single scroll teaches all of them.
        for (CustomBladeLength length : CustomBladeLength.values()) schematics.add(StringTag.m_129297_(length.module()));
        scroll.m_128365_("schematics", schematics);
        stack.m_41784_().m_128365_("blade_tetra_scroll", scroll);
        stack.m_41784_().m_128365_(STYLE, spec.encode());
        return stack;
    }
}
