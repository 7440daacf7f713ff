/*
 * Builds tetra scroll stacks from the Kind enum. Each kind fixes a key and a schematic list, and
 * create copies both into a compound stored under blade_tetra_scroll on a new scroll item stack.
 * Nothing here reads that compound back.
 */
package dev.velsario.forging;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.blocks.scroll.ScrollItem;

/**
 * Tetra scrolls that teach this mod's forging schematics. A scroll names its kind and the
 * schematics it unlocks under "blade_tetra_scroll", e.g. {key: "salty_fish", schematics: [...]}.
 */
public final class ForgingScrolls {
    /**
     * A new kind needs only a constant, since create reads nothing but key and schematics.
     */
    public enum Kind {
        /** The fish blades of every length and the fish saya. */
        SALTY_FISH("salty_fish", List.of("slashblade/fish_blade_standard", "slashblade/fish_blade_iaido",
                "slashblade/fish_blade_short", "slashblade/fish_blade_long", "slashblade/fish_saya"));

        public final String key;
        public final List<String> schematics;

        Kind(String key, List<String> schematics) {
            this.key = key;
            this.schematics = schematics;
        }
    }

    /** One scroll of the kind. */
    public static ItemStack create(Kind kind) {
        ItemStack stack = new ItemStack(ScrollItem.instance);
        CompoundTag scroll = new CompoundTag();
        scroll.m_128359_("key", kind.key);
        ListTag schematics = new ListTag();
        // Schematic ids are written as string tags in the kind's list order.
        kind.schematics.forEach(schematic -> schematics.add(StringTag.m_129297_(schematic)));
        scroll.m_128365_("schematics", schematics);
        // Placed on the new stack's created-if-missing tag, next to any NBT the stack already has.
        stack.m_41784_().m_128365_("blade_tetra_scroll", scroll);
        return stack;
    }

    private ForgingScrolls() {}
}
