/*
 * Sent by a player to ask for a soul switch on the blade in a slot. It goes to
 * SoulSwitchService.request on the game thread, with the sending player attached.
 */
package dev.velsario.network;

import dev.velsario.easteregg.SoulSwitchService;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SoulSwitchPacket(int slot, UUID blade, int previous) {
    public boolean valid() {
        // previous must be 1–4, the same soul range that SoulSwitchReply accepts.
        return slot >= 0 && slot < 9 && previous >= 1 && previous <= 4;
    }

    public static void encode(SoulSwitchPacket p, FriendlyByteBuf b) {
        b.writeByte(p.slot);
        b.m_130077_(p.blade);
        b.writeByte(p.previous);
    }

    public static SoulSwitchPacket decode(FriendlyByteBuf b) {
        return new SoulSwitchPacket(b.readUnsignedByte(), b.m_130259_(), b.readUnsignedByte());
    }

    public static void handle(SoulSwitchPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // With no sender there is no player to act for, so the packet is dropped; the sender is
        // looked up again inside the queued task.
        if (p.valid() && ctx.getSender() != null)
            ctx.enqueueWork(() -> SoulSwitchService.request(ctx.getSender(), p));
        ctx.setPacketHandled(true);
    }
}
