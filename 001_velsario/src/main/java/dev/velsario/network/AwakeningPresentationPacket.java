/*
 * Starts the client-side awakening presentation for one player's blade session. The fields are
 * written and read back in the same order. handle checks valid inside the queued work and runs
 * AwakeningVisualController.begin only on the client.
 */
package dev.velsario.network;

import dev.velsario.client.awakening.AwakeningVisualController;
import dev.velsario.easteregg.AwakeningPresentationTimeline;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AwakeningPresentationPacket(UUID session, UUID player, String bladeId,
        ResourceLocation dimension, long startedAt, int slot, int soul) {
    /**
     * Soul validity is delegated to AwakeningPresentationTimeline.validSoul. The slot must be 0 to
     * 8, and the blade id must be non-blank and at most 128 characters.
     */
    public boolean valid() {
        return session != null && player != null && dimension != null && startedAt >= 0L
                && bladeId != null && !bladeId.isBlank() && bladeId.length() <= 128
                && slot >= 0 && slot < 9 && AwakeningPresentationTimeline.validSoul(soul);
    }
    public static void encode(AwakeningPresentationPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.session); buf.m_130077_(packet.player); buf.m_130072_(packet.bladeId, 128);
        buf.m_130085_(packet.dimension); buf.writeLong(packet.startedAt); buf.writeByte(packet.slot);
        buf.writeByte(packet.soul);
    }
    public static AwakeningPresentationPacket decode(FriendlyByteBuf buf) {
        return new AwakeningPresentationPacket(buf.m_130259_(), buf.m_130259_(), buf.m_130136_(128),
                buf.m_130281_(), buf.readLong(), buf.readUnsignedByte(), buf.readUnsignedByte());
    }
    public static void handle(AwakeningPresentationPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Validation happens inside the queued task, so an invalid packet is still marked handled
        // but does nothing.
        ctx.enqueueWork(() -> { if (packet.valid()) DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AwakeningVisualController.begin(packet)); });
        ctx.setPacketHandled(true);
    }
}
