/*
 * Tags one kind of damage in two ways: a per-thread nesting count that apply raises around a hurt
 * call, and a key written into an entity's persistent data. matches accepts a source when either
 * holds.
 */
package dev.velsario.combat;

import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * One kind of marked damage: hurt calls run through apply on this thread (nested calls stay marked
 * until the outermost returns), and the hits of entities marked with the kind's persistent-data key.
 */
public final class DamageMark {
    private final String key;
    private final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> 0);

    public DamageMark(String key) {
        this.key = key;
    }

    public boolean apply(BooleanSupplier hurt) {
        depth.set(depth.get() + 1);
        try {
            return hurt.getAsBoolean();
        } finally {
            // This runs in finally, so a hurt call that throws still unwinds; at zero the thread's
            // entry is removed rather than kept.
            int left = depth.get() - 1;
            if (left == 0) depth.remove(); else depth.set(left);
        }
    }

    public void mark(Entity entity) {
        if (entity != null) entity.getPersistentData().m_128379_(key, true);
    }

    public boolean matches(DamageSource source) {
        return source != null && (depth.get() > 0
                || source.m_7640_() != null && source.m_7640_().getPersistentData().m_128471_(key));
    }
}
