// Stand-in for the blade mod's PlayerAnimationOverrider: the player animation of each combo state.
package mods.flammpfeil.slashblade.compat.playerAnim;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationOverrider {
    private static final PlayerAnimationOverrider INSTANCE = new PlayerAnimationOverrider();
    /**
     * The map starts empty and nothing in this stub fills it, unlike the blade mod, whose
     * overrider holds an animation for each of its combo states.
     */
    private final Map<ResourceLocation, VmdAnimation> animations = new HashMap<>();

    public static PlayerAnimationOverrider getInstance() { return INSTANCE; }

    public Map<ResourceLocation, VmdAnimation> getAnimation() { return animations; }
}
