/*
 * Decides whether a named blade ingot can be extracted from a blade: it must be researchable and
 * carry blade state, and paying the durability cost must leave it below its maximum damage.
 */
package dev.velsario.forging;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.item.ItemStack;

public final class NamedBladeIngotEligibility {

    public enum Status { READY, UNKNOWN_SOURCE, INSUFFICIENT_DURABILITY }

    public record Result(Status status, LegacyImprintKind kind, int durabilityCost) {
        public boolean extractable() {
            return status == Status.READY && kind != null;
        }
    }

    public static Result inspect(ItemStack blade) {
        LegacyResearchability.Result semantic = LegacyResearchability.inspect(blade);
        if (!semantic.researchable()) {
            return new Result(Status.UNKNOWN_SOURCE, null, 0);
        }
        LegacyImprintKind kind = semantic.kind();
        return blade.getCapability(ItemSlashBlade.BLADESTATE).resolve().map(state -> {
            int maximum = state.getMaxDamage();
            int cost = cost(maximum);
            // The long sum keeps large values from overflowing; with maximum 50 the cost is 5, so
            // damage 44 reaches 49 and is READY while damage 45 reaches 50 and is not.
            if (maximum <= 1 || state.getDamage() < 0 || state.getDamage() + (long) cost >= maximum) {
                return new Result(Status.INSUFFICIENT_DURABILITY, kind, cost);
            }
            return new Result(Status.READY, kind, cost);
        }).orElseGet(() -> new Result(Status.UNKNOWN_SOURCE, null, 0));
    }

    /**
     * Ten percent of the maximum rounded up, never below 1; a maximum of 0 or 1 counts as 2,
     * giving 1.
     */
    public static int cost(int maximum) {
        return Math.max(1, (int) Math.ceil(Math.max(2, maximum) * 0.10D));
    }

    private NamedBladeIngotEligibility() {}
}
