/*
 * Delegates to one shared DamageMark, so soul code can run its hurt calls through apply or mark an
 * entity, and listeners can test a damage source with isSecondary.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.DamageMark;

import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Secondary damage of an awakened soul: hurt calls run through apply, and hits whose direct
 * entity was marked (a soul's summoned swords). Soul listeners skip it so a soul never feeds on
 * its own effects.
 */
public final class SoulLegacyDamageGuard {
    /**
     * One instance backs all three methods, so whatever apply or markSecondary tags is exactly
     * what isSecondary recognises.
     */
    private static final DamageMark SECONDARY = new DamageMark("blade_tetra_soul_secondary");

    private SoulLegacyDamageGuard() {
    }

    public static boolean apply(BooleanSupplier hurt) {
        return SECONDARY.apply(hurt);
    }

    public static void markSecondary(Entity entity) {
        SECONDARY.mark(entity);
    }

    public static boolean isSecondary(DamageSource source) {
        return SECONDARY.matches(source);
    }
}
