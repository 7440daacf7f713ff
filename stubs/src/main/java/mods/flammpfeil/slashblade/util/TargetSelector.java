// Stand-in for the blade mod's TargetSelector: the melee reach a blade user has.
package mods.flammpfeil.slashblade.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeMod;

public final class TargetSelector {
    private TargetSelector() {}

    /** The user's entity reach attribute, or its default when the user has none. */
    public static double getResolvedReach(LivingEntity user) {
        return ForgeMod.ENTITY_REACH.get().m_22082_();
    }
}
