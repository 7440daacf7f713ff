/*
 * Maps an item stack's slashblade/blade NBT string to a BladeStyle. A custom module gets CUSTOM
 * only when its stored style compound decodes. Each known blade ID shares a style with its fish
 * variant, and every other case falls back to STANDARD.
 */
package dev.velsario.combat;

import dev.velsario.customstyle.CustomBladeLength;
import dev.velsario.customstyle.CustomStyleSpec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class StyleResolver {
    private StyleResolver() { }

    public static BladeStyle resolve(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // Type 8 is the NBT string tag, so a missing key or a non-string value yields STANDARD.
        if (tag == null || !tag.contains("slashblade/blade", 8))
            return BladeStyle.STANDARD;
        if (CustomBladeLength.isCustomModule(tag.getString("slashblade/blade"))) {
            // A custom module whose style compound fails to decode falls back to STANDARD instead
            // of CUSTOM.
            return CustomStyleSpec.decode(tag.getCompound("blade_tetra_custom_style")) != null
                    ? BladeStyle.CUSTOM : BladeStyle.STANDARD;
        }
        // Example: "slashblade/katana_blade" and "slashblade/fish_blade_iaido" both resolve to
        // IAIDO.
        return switch (tag.getString("slashblade/blade")) {
            case "slashblade/orthodox_blade", "slashblade/fish_blade_standard"
                    -> BladeStyle.STANDARD;
            case "slashblade/wakizashi_blade", "slashblade/fish_blade_short"
                    -> BladeStyle.RENGEKI;
            case "slashblade/katana_blade", "slashblade/fish_blade_iaido"
                    -> BladeStyle.IAIDO;
            case "slashblade/nodachi_blade", "slashblade/fish_blade_long"
                    -> BladeStyle.DANGAKU;
            // Any unlisted blade ID is treated like the orthodox blade.
            default -> BladeStyle.STANDARD;
        };
    }
}
