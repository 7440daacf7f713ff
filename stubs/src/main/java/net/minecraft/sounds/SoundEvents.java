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

    /**
     * Each id here is the field name itself, and nothing is registered. Minecraft's SoundEvents
     * registers every sound under its game name.
     */
    public static final SoundEvent f_11677_ = new SoundEvent(new ResourceLocation("f_11677_"));
    public static final SoundEvent f_11739_ = new SoundEvent(new ResourceLocation("f_11739_"));
    public static final SoundEvent f_11913_ = new SoundEvent(new ResourceLocation("f_11913_"));
    public static final SoundEvent f_11983_ = new SoundEvent(new ResourceLocation("f_11983_"));
    public static final SoundEvent f_12089_ = new SoundEvent(new ResourceLocation("f_12089_"));
    public static final SoundEvent f_12090_ = new SoundEvent(new ResourceLocation("f_12090_"));
    public static final SoundEvent f_12313_ = new SoundEvent(new ResourceLocation("f_12313_"));
    public static final SoundEvent f_12317_ = new SoundEvent(new ResourceLocation("f_12317_"));
    public static final SoundEvent f_12376_ = new SoundEvent(new ResourceLocation("f_12376_"));
    public static final SoundEvent f_144242_ = new SoundEvent(new ResourceLocation("f_144242_"));
    public static final SoundEvent f_144245_ = new SoundEvent(new ResourceLocation("f_144245_"));
    public static final SoundEvent f_271390_ = new SoundEvent(new ResourceLocation("f_271390_"));
    public static final SoundEvent f_276532_ = new SoundEvent(new ResourceLocation("f_276532_"));

    private SoundEvents() {}
}
