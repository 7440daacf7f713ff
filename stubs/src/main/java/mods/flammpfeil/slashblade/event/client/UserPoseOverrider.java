// Stand-in for the blade mod's pose overrider: resets the user's extra body rotation.
package mods.flammpfeil.slashblade.event.client;

import net.minecraft.world.entity.LivingEntity;

public final class UserPoseOverrider {
    private static final String KEY = "sb_yrot";

    private UserPoseOverrider() {}

    public static void resetRot(LivingEntity user) { user.getPersistentData().m_128350_(KEY, 0F); }
}
