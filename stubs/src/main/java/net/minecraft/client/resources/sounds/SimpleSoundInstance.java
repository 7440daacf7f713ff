// Stand-in for Minecraft's SimpleSoundInstance: a sound to play, with its pitch and volume
// (nothing is heard).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    private final SoundEvent sound;
    private final float pitch;
    private final float volume;

    /**
     * Holds no category, position or attenuation; the game's forUI sets the master category with
     * no attenuation.
     */
    public SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
    }

    /** forUI */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }

    public SoundEvent sound() { return sound; }
    public float pitch() { return pitch; }
    public float volume() { return volume; }

    @Override public String toString() { return sound.location() + " pitch " + pitch + " volume " + volume; }
}
