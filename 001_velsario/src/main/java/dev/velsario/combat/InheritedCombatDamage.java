package dev.velsario.combat;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Marks damage that a blade's own hit hands on to a further hurt call, so listeners that react
 * to blade hits don't react to it again. The mark holds on this thread for the duration of apply.
 */
public final class InheritedCombatDamage {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);
    /** Entities whose hits are inherited damage wherever they land; weak, so gone entities leave no entry. */
    private static final Set<Entity> MARKED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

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
        return source != null && (DEPTH.get() > 0 || source.m_7640_() != null && MARKED.contains(source.m_7640_()));
    }

    /** Marks an entity, e.g. a summoned sword, whose hits carry a blade's damage on. */
    public static void mark(Entity entity) {
        if (entity != null) MARKED.add(entity);
    }
}
