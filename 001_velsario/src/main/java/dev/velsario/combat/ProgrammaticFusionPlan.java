/*
 * Builds a fusion plan from a blade's named Saya and Tsuba parts: the key joins both part ids, the
 * Saya's slash art is the release and the Tsuba's is the response. candidate returns the plan the
 * parts allow, and from(ItemStack) returns it only when the stored key confirms it.
 */
package dev.velsario.combat;

import dev.velsario.forging.LegacyFusion;
import dev.velsario.forging.NamedLegacyParts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Immutable Saya/Tsuba pair resolution. */
public record ProgrammaticFusionPlan(String key, ResourceLocation releaseAbility, ResourceLocation responseAbility) {
    public static ProgrammaticFusionPlan from(ItemStack stack) {
        var plan = candidate(stack);
        return ProgrammaticFusionAttunement.matches(stack, plan) ? plan : null;
    }

    public static ProgrammaticFusionPlan candidate(ItemStack stack) {
        return stack == null ? null : from(NamedLegacyParts.fromStack(stack));
    }

    static ProgrammaticFusionPlan from(NamedLegacyParts parts) {
        if (!eligible(parts))
            return null;
        var saya = parts.saya();
        var tsuba = parts.tsuba();
        return new ProgrammaticFusionPlan(saya.id() + "->" + tsuba.id(), saya.slashArt(), tsuba.slashArt());
    }

    static boolean eligible(NamedLegacyParts parts) {
        // Parts that share one id, or a set for which LegacyFusion reports an installed fusion,
        // give no plan.
        if (parts == null || parts.saya() == null || parts.tsuba() == null || parts.saya().id().equals(parts.tsuba().id()))
            return false;
        return LegacyFusion.installed(parts) == null;
    }
}
