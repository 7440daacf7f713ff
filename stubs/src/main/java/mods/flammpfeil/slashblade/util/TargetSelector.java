// Stand-in for the blade mod's TargetSelector: the melee reach a blade user has.
package mods.flammpfeil.slashblade.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeMod;

public final class TargetSelector {
    private TargetSelector() {}

    /** The user's entity reach attribute (its default until something changes it). */
    public static double getResolvedReach(LivingEntity user) {
        return user.m_21133_(ForgeMod.ENTITY_REACH.get());
    }
}
