/*
 * Maps the blade slot's module id to one of three lengths, each with a reach offset added to melee
 * reach and a factor applied to action ticks. from reads the stack's tag, resolvedMeleeReach
 * applies the offset to whatever modular blade is held, and ticks scales a standard duration for
 * the timing policy.
 */
package dev.velsario.customstyle;

import dev.velsario.item.ModularSlashBladeItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The custom-style blade modules, one per length. The length moves the blade's melee reach and
 * stretches or shortens how long each action of its style plays.
 */
public enum CustomBladeLength {
    /**
     * For each constant: the module id, a reach offset added to the blade mod's reach, and a
     * timing factor on standard ticks.
     */
    SHORT("slashblade/custom_short_blade", -0.5D, 0.8D),
    STANDARD("slashblade/custom_blade", 0.0D, 1.0D),
    LONG("slashblade/custom_long_blade", 0.75D, 1.25D);

    private final String module;
    private final double reach;
    private final double timing;

    CustomBladeLength(String module, double reach, double timing) {
        this.module = module;
        this.reach = reach;
        this.timing = timing;
    }

    public String module() {
        return module;
    }

    /** Whether the blade slot's module is one of the custom-style blades. */
    public static boolean isCustomModule(String module) {
        for (CustomBladeLength length : values()) if (length.module.equals(module)) return true;
        return false;
    }

    /** The length of the blade's custom module; any other blade counts as STANDARD. */
    public static CustomBladeLength from(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        String module = tag == null ? "" : tag.m_128461_("slashblade/blade");
        for (CustomBladeLength length : values()) if (length.module.equals(module)) return length;
        // No tag, no blade entry or a non-custom module all fall back here, so the reach offset is
        // 0 and the timing is unchanged.
        return STANDARD;
    }

    /**
     * The blade mod's reach for the user, moved by the length of a held modular blade: a short
     * custom blade reaches 0.5 less, a long one 0.75 further.
     */
    public static double resolvedMeleeReach(LivingEntity user, double reach) {
        ItemStack blade = user.m_21205_();
        return blade.m_41720_() instanceof ModularSlashBladeItem ? reach + from(blade).reach : reach;
    }

    /**
     * The ticks an action plays on this length, from its standard ticks, kept within 1 to 40:
     * 6 standard ticks are 5 on a short blade (4.8 rounded) and 8 on a long one (7.5 rounded).
     */
    int ticks(int standard) {
        // The clamp also bounds the extremes: 0 standard ticks become 1, and 40 standard ticks on
        // a long blade, 50 after scaling, are cut to 40.
        return Math.max(1, Math.min(40, (int) Math.round(standard * timing)));
    }
}
