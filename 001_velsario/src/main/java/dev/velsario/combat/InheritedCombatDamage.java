/*
 * Gives the inherited-damage kind a single shared DamageMark under one persistent-data key, and
 * passes apply, mark and matches straight through to it.
 */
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
    /**
     * Static and shared, so every caller agrees on one counter per thread and one key.
     */
    private static final DamageMark MARK = new DamageMark("blade_tetra_inherited");

    private InheritedCombatDamage() {
    }

    /** Runs the hurt call as inherited damage; nested calls stay inherited until the outermost returns. */
    public static boolean apply(BooleanSupplier hurt) {
        return MARK.apply(hurt);
    }

    public static void mark(Entity entity) {
        MARK.mark(entity);
    }

    public static boolean isInherited(DamageSource source) {
        return MARK.matches(source);
    }
}
