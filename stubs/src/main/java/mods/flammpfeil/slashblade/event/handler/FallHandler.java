// Stand-in for the blade mod's FallHandler: slows the fall of a user attacking in the air.
package mods.flammpfeil.slashblade.event.handler;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class FallHandler {
    private FallHandler() {}

    public static void fallDecrease(LivingEntity user) {
        if (user.m_20096_()) return;
        Vec3 motion = user.m_20184_();
        if (motion.f_82480_ < 0) user.m_20334_(motion.f_82479_, motion.f_82480_ * 0.5, motion.f_82481_);
        user.f_19789_ = 0F;
    }
}
