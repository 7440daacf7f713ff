package dev.velsario.combat;

import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Marks damage that a blade's own hit hands on to a further hurt call, so listeners that react
 * to blade hits don't react to it again. The mark holds on this thread for the duration of apply,
 * and on the hits of a marked entity (a sword a blade's hit sends on).
 */
public final class InheritedCombatDamage {
    private static final String MARK = "blade_tetra_inherited";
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

    public static void mark(Entity entity) {
        entity.getPersistentData().m_128379_(MARK, true);
    }

    public static boolean isInherited(DamageSource source) {
        return source != null && (DEPTH.get() > 0
                || source.m_7640_() != null && source.m_7640_().getPersistentData().m_128471_(MARK));
    }
}
