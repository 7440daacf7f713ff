/*
 * Starts the awakening presentation for one player when the V2 config is on. It takes the stack
 * from m_21205_ and needs a tag with a non-blank "id" and an active legacy. It then builds a
 * packet keyed by a fresh random UUID that carries the player, blade id, dimension, a level value,
 * slot and legacy ordinal. Only a packet that passes valid() is sent, to the player and to those
 * tracking them.
 */
package dev.velsario.easteregg;

import dev.velsario.network.AwakeningPresentationPacket;
import dev.velsario.network.ModNetwork;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class AwakeningPresentationService {
    public static void success(ServerPlayer player, SoulLegacyState.Legacy unlocked) {
        if (!AwakenedBladeCombat.replacesLegacy()) return;
        if (unlocked == SoulLegacyState.Legacy.NONE) return;
        ItemStack stack = player.m_21205_();
        CompoundTag tag = stack.m_41783_();
        if (tag == null || tag.m_128461_("id").isBlank()) return;
        // The packet carries the stack's active legacy. The unlocked argument is only checked
        // against NONE.
        SoulLegacyState.Legacy legacy = SoulLegacyState.active(stack);
        if (legacy == SoulLegacyState.Legacy.NONE) return;
        AwakeningPresentationPacket packet = new AwakeningPresentationPacket(UUID.randomUUID(), player.m_20148_(), tag.m_128461_("id"),
                player.m_9236_().m_46472_().m_135782_(), player.m_9236_().m_46467_(), player.m_150109_().f_35977_, legacy.ordinal());
        if (!packet.valid()) return;
        // Runs only after validation succeeds, just before the packet goes out.
        player.f_36096_.m_38946_();
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
    }

    private AwakeningPresentationService() {}
}
