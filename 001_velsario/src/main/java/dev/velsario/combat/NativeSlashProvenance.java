/*
 * Callers bracket projectile work with enter and exit, and projectile() reports the innermost
 * entry on the current thread, or null outside any bracket.
 */
package dev.velsario.combat;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.Entity;

/**
 * Per-thread stack of the projectiles currently being processed; nested
 * entries resolve to the innermost one.
 */
public final class NativeSlashProvenance {
    private static final ThreadLocal<Deque<Entity>> ACTIVE = new ThreadLocal<>();

    private NativeSlashProvenance() {}

    public static void enter(Entity projectile) {
        Deque<Entity> stack = ACTIVE.get();
        if (stack == null) {
            stack = new ArrayDeque<>();
            ACTIVE.set(stack);
        }
        stack.push(projectile);
    }

    public static void exit() {
        Deque<Entity> stack = ACTIVE.get();
        if (stack == null) return;
        // An exit with no stack on this thread is ignored. When the last entry pops, the
        // thread-local is removed, so no empty stack is left behind.
        stack.pop();
        if (stack.isEmpty()) ACTIVE.remove();
    }

    public static Entity projectile() {
        Deque<Entity> stack = ACTIVE.get();
        return stack == null ? null : stack.peek();
    }
}
