package dev.velsario.combat;

import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;

/**
 * Marks damage that a blade's own hit hands on to a further hurt call, so listeners that react
 * to blade hits don't react to it again. The mark holds on this thread for the duration of apply.
 */
public final class InheritedCombatDamage {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private InheritedCombatDamage() {
    }

    /** Runs the hurt call as inherited damage; nested calls stay inherited until the outermost returns. */
    public static boolean apply(BooleanSupplier hurt) {
        DEPTH.set(DEPTH.get() + 1);
        try {
            return hurt.getAsBoolean();
        } finally {
            int depth = DEPTH.get() - 1;
            if (depth == 0) DEPTH.remove(); else DEPTH.set(depth);
        }
    }

    public static boolean isInherited(DamageSource source) {
        return source != null && DEPTH.get() > 0;
    }
}
