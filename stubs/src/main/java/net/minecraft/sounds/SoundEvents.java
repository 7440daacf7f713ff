// Stand-in for Minecraft's SoundEvents (the sounds the project plays).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** entity.fish.swim */
    public static final SoundEvent f_11760_ = new SoundEvent(new ResourceLocation("entity.fish.swim"));

    public static final SoundEvent FISH_SWIM = f_11760_;
    /** The three sounds the blade inscription plays; their game names aren't known here. */
    public static final SoundEvent f_144243_ = new SoundEvent(new ResourceLocation("f_144243_"));
    public static final SoundEvent f_11887_ = new SoundEvent(new ResourceLocation("f_11887_"));
    public static final SoundEvent f_11671_ = new SoundEvent(new ResourceLocation("f_11671_"));

    private SoundEvents() {}
}
