// Stand-in for Minecraft's SoundManager: keeps the sounds playing (nothing is heard).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    /**
     * Sounds stay here until stopped; the game drops them when they finish.
     */
    public final List<SimpleSoundInstance> playing = new ArrayList<>();

    /** play */
    public void m_120367_(SimpleSoundInstance sound) { playing.add(sound); }
    /** stop */
    public void m_120399_(SimpleSoundInstance sound) { playing.remove(sound); }
}
