/*
 * Records on a blade's NBT which Saya/Tsuba pair was confirmed, and drops that record once the
 * parts stop producing it. confirm stores the current candidate key with a version marker, matches
 * compares the stored key with a plan, and preserveUnchangedPair carries a confirmation to a
 * result stack only when both stacks give the same key.
 */
package dev.velsario.combat;

import dev.velsario.registry.ModSlashBladeAbilities;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Reconciles manually attuned abilities with the committed native pair. */
public final class ProgrammaticFusionAttunement {
    private static final String PAIR = "blade_tetra_fused_pair", VERSION = "blade_tetra_fusion_confirmation_version";

    private ProgrammaticFusionAttunement() {
    }

    public static boolean matches(ItemStack stack, ProgrammaticFusionPlan plan) {
        return stack != null && plan != null && stack.hasTag()
                && plan.key().equals(stack.getTag().getString(PAIR));
    }

    public static boolean confirm(ItemStack stack) {
        var plan = ProgrammaticFusionPlan.candidate(stack);
        if (plan == null)
            return false;
        stack.getOrCreateTag().putString(PAIR, plan.key());
        stack.getOrCreateTag().putInt(VERSION, 1);
        return true;
    }

    static void reconcile(ItemStack stack, mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState state) {
        CompoundTag tag = stack.getOrCreateTag();
        var plan = ProgrammaticFusionPlan.candidate(stack);
        // Returns early when nothing fusion-related is present: no eligible pair, no stored key,
        // and no owner tag starting with "programmatic:".
        if (plan == null && !tag.contains(PAIR)
                && !tag.getString("blade_tetra_named_ability_owner").startsWith("programmatic:"))
            return;
        // A stack without VERSION keeps its pair only if the owner tag is "programmatic:" plus the
        // candidate key and the equipped slash art is the programmatic fusion; otherwise the key
        // is removed. Writing VERSION makes later calls skip this block.
        if (!tag.contains(VERSION)) {
            if (plan != null && ("programmatic:" + plan.key()).equals(tag.getString("blade_tetra_named_ability_owner"))
                    && ModSlashBladeAbilities.PROGRAMMATIC_FUSION.getId().equals(state.getSlashArtsKey()))
                tag.putString(PAIR, plan.key());
            else
                tag.remove(PAIR);
            tag.putInt(VERSION, 1);
        }
        invalidateChangedPair(stack);
    }

    public static void invalidateChangedPair(ItemStack stack) {
        if (stack == null || !stack.hasTag() || !stack.getTag().contains(PAIR))
            return;
        // A null candidate also fails matches, so a blade that loses a part loses its key.
        if (!matches(stack, ProgrammaticFusionPlan.candidate(stack))) {
            stack.getTag().remove(PAIR);
        }

    }

    public static void preserveUnchangedPair(ItemStack original, ItemStack result) {
        var before = ProgrammaticFusionPlan.from(original);
        var after = ProgrammaticFusionPlan.candidate(result);
        // The original must be confirmed, but the result only needs a candidate; "a->b" on both
        // re-confirms the result, while a new tsuba giving "a->c" clears it.
        if (before != null && after != null && before.key().equals(after.key())) {
            confirm(result);
        } else {
            invalidateChangedPair(result);
        }

    }
}
