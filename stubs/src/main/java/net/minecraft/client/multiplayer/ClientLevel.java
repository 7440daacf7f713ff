// Stand-in for Minecraft's ClientLevel: the client's copy of the level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientLevel extends Level {
    private final RegistryAccess registries;

    public ClientLevel(RegistryAccess registries) {
        super(true);
        this.registries = registries;
    }

    @Override public MinecraftServer m_7654_() { return null; }
    @Override public RegistryAccess m_9598_() { return registries; }

    /** Every sound played here, as "sound name", for the launcher to show. */
    public final List<String> sounds = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override public List<AbstractClientPlayer> m_6907_() { return (List<AbstractClientPlayer>) super.m_6907_(); }
    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean delayed) {
        // Only the sound's name is recorded here; the position, source, volume, pitch and delay
        // flag are ignored. Minecraft's client level instead plays the sound through its sound
        // manager at that spot.
        sounds.add("sound " + sound.location());
    }
}
