/*
 * Measures from the attacker's mid-height point to the target's and drops the vertical part. It
 * rejects anything beyond range by comparing squared lengths, then compares the dot product of the
 * normalized flat look and flat offset against minimumDot.
 */
package dev.zalmenex.runtime;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/// Horizontal facing test: is the target within range and in front of the attacker.
final class StyleTargeting {
    private StyleTargeting() {
    }

    static boolean isInsideFrontArc(
            final LivingEntity attacker,
            final LivingEntity target,
            final double range,
            final double minimumDot
    ) {
        final Vec3 toTarget = target.m_20182_()
                .m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
                .m_82546_(attacker.m_20182_().m_82520_(0.0, attacker.m_20206_() * 0.5, 0.0));
        final Vec3 horizontal = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
        if (horizontal.m_82556_() > range * range) {
            return false;
        }
        // Overlapping positions count as in front, which also avoids normalizing a zero vector.
        if (horizontal.m_82556_() < 0.000001) {
            return true;
        }

        final Vec3 look = attacker.m_20154_();
        final Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // With minimumDot at 0.5, the arc spans about 60 degrees either side of the look.
        return horizontalLook.m_82541_().m_82526_(horizontal.m_82541_()) >= minimumDot;
    }
}
