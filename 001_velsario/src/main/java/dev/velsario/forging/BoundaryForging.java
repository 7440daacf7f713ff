/*
 * Tests one fixed improvement key on the blade slot through ForgingImprovements.has.
 */
package dev.velsario.forging;

import net.minecraft.world.item.ItemStack;

/**
 * The boundary forging technique, recorded like the other forging steps as an assembly
 * improvement on the blade slot.
 */
public final class BoundaryForging {
    private static final String IMPROVEMENT = "blade_tetra/assembly/boundary";

    public static boolean isForged(ItemStack stack) {
        // The null check is needed here because has reads the stack's tag directly.
        return stack != null && ForgingImprovements.has(stack, "slashblade/blade", IMPROVEMENT);
    }

    private BoundaryForging() {}
}
