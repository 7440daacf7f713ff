// Stand-in for Minecraft's SoundType: the sound set of a block (volume and pitch; no sound plays here).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F);

    private final float volume;
    private final float pitch;

    /**
     * Takes no sound events here, unlike Minecraft's five.
     */
    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getPitch() { return pitch; }
}
