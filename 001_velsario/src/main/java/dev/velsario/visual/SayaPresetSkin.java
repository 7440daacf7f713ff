/*
 * Each constant holds one fixed SayaSkin. apply saves it onto the stack under
 * MaterialAppearance.SAYA_SKIN, in the shape fromStack reads, so the blade then reports an equal
 * skin.
 */
package dev.velsario.visual;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.items.modular.IModularItem;

/**
 * Ready-made saya skins, written to the blade as MaterialAppearance reads them back.
 */
public enum SayaPresetSkin {
    /** Still water under a moon: deep teal lacquer, a pale sheen rising from the tip, a silver disc. */
    KYOUKA(new MaterialAppearance.SayaSkin(0x16323D, List.of(
            new MaterialAppearance.Pattern("gradient_up", 0x8FD3E0),
            new MaterialAppearance.Pattern("circle", 0xD8F5F4))));

    /**
     * One instance is shared by every stack that gets this preset; this works because SayaSkin
     * keeps an unmodifiable copy of its patterns.
     */
    private final MaterialAppearance.SayaSkin skin;

    SayaPresetSkin(MaterialAppearance.SayaSkin skin) {
        this.skin = skin;
    }

    /**
     * Replaces the saya skin, then gives the stack a new identifier so looks cached for the old
     * skin are not reused.
     */
    public static void apply(ItemStack stack, SayaPresetSkin preset) {
        stack.m_41784_().m_128365_(MaterialAppearance.SAYA_SKIN, preset.skin.save());
        IModularItem.updateIdentifier(stack);
    }
}
