/*
 * Stores one boolean per player under the PlayerPersisted compound of its persistent data; knows
 * reads it, and learn sets it only the first time.
 */
package dev.velsario.aura;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Whether a player knows the sword aura, which the Lifeng scroll teaches. Kept under
 * PlayerPersisted, so it outlives death.
 */
public final class SwordAuraMastery {
    private static final String KEY = "blade_tetra_sword_aura";

    private SwordAuraMastery() {
    }

    public static boolean knows(ServerPlayer player) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128471_(KEY);
    }

    /** False when the player knew it already. */
    public static boolean learn(ServerPlayer player) {
        if (knows(player)) return false;
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128379_(KEY, true);
        // Putting the compound back means the flag lands in root whether or not the compound read
        // above was already stored there.
        root.m_128365_("PlayerPersisted", persisted);
        return true;
    }
}
