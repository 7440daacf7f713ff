// Stand-in for Minecraft's SoundEvents (the sounds the project plays).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** entity.fish.swim */
    public static final SoundEvent f_11760_ = new SoundEvent(new ResourceLocation("entity.fish.swim"));

    public static final SoundEvent FISH_SWIM = f_11760_;

    private SoundEvents() {}
}
