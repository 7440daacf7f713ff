/*
 * Tags a technique's entity with a flag in its persistent data. Damage is then recognised as
 * technique damage when its direct entity carries that flag.
 */
package dev.velsario.combat;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Damage that a blade technique (the sword aura's drive) deals rather than a hit of the blade
 * itself: its direct entity carries the technique mark. Listeners that react to blade hits skip
 * it.
 */
public final class BladeTechniqueHandler {
    private static final String TECHNIQUE = "blade_tetra_technique";

    private BladeTechniqueHandler() {
    }

    public static void mark(Entity technique) {
        // This must run on the entity that deals the damage directly, because only that entity is
        // checked.
        technique.getPersistentData().m_128379_(TECHNIQUE, true);
    }

    public static boolean isTechniqueDamage(DamageSource source) {
        // An entity that was never marked reads false, and a source with no direct entity is not
        // technique damage.
        return source != null && source.m_7640_() != null && source.m_7640_().getPersistentData().m_128471_(TECHNIQUE);
    }
}
