package dev.velsario.easteregg;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Maps the wielder's attack to tempo steps. */
public final class AwakenedAttackScaling {
    /** Attack value the tempo steps are measured against. */
    public static final double REFERENCE_ATTACK = 12.0;

    private AwakenedAttackScaling() {}

    public static float attack(LivingEntity wielder) {
        double value = wielder.m_21133_(Attributes.f_22281_);
        // Non-finite or non-positive attack counts as zero.
        return Double.isFinite(value) && value > 0d ? (float)value : 0f;
    }

    /**
     * 48 or more gives 2, 24 or more gives 1, anything lower gives 0.
     */
    public static int tempoStep(float attack) {
        if (attack >= REFERENCE_ATTACK * 4d) return 2;
        if (attack >= REFERENCE_ATTACK * 2d) return 1;
        return 0;
    }
}
