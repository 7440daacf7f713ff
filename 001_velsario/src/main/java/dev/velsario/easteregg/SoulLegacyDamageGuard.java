package dev.velsario.easteregg;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Secondary damage of an awakened soul: hurt calls run through apply, and hits whose direct
 * entity was marked (a soul's summoned swords). Soul listeners skip it so a soul never feeds on
 * its own effects.
 */
public final class SoulLegacyDamageGuard {
    /** Set only while apply runs on this thread; an outer call's value is restored afterwards. */
    private static final ThreadLocal<Boolean> SECONDARY = new ThreadLocal<>();
    /** Weak keys: a marked entity that is gone leaves no entry. */
    private static final Set<Entity> MARKED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private SoulLegacyDamageGuard() {
    }

    public static boolean apply(BooleanSupplier hurt) {
        Boolean previous = SECONDARY.get();
        SECONDARY.set(Boolean.TRUE);
        try { return hurt.getAsBoolean(); } finally {
            if (previous == null) SECONDARY.remove(); else SECONDARY.set(previous);
        }
    }

    public static void markSecondary(Entity entity) {
        if (entity != null) MARKED.add(entity);
    }

    public static boolean isSecondary(DamageSource source) {
        return source != null && (SECONDARY.get() != null || source.m_7640_() != null && MARKED.contains(source.m_7640_()));
    }
}
