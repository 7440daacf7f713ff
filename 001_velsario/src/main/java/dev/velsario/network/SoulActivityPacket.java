/*
 * Tells the client which soul effects are active for the blade in a slot. triggered and sustained
 * are 4-bit masks, each sent as one byte. A packet that passes valid() is queued and, on the
 * client only, handed to SoulSwitchHud.accept.
 */
package dev.velsario.network;

import dev.velsario.client.SoulSwitchHud;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SoulActivityPacket(int slot, UUID blade, ResourceLocation dimension, int triggered,
                                 int sustained) {
    public boolean valid() {
        // Any bit above the lowest four fails: triggered = 0b1010 (10) passes, while 0b10000 (16)
        // is rejected. Slot must be 0–8.
        return slot >= 0 && slot < 9 && (triggered & ~0b1111) == 0 && (sustained & ~0b1111) == 0;
    }

    public static void encode(SoulActivityPacket p, FriendlyByteBuf b) {
        b.writeByte(p.slot);
        b.m_130077_(p.blade);
        b.m_130085_(p.dimension);
        b.writeByte(p.triggered);
        b.writeByte(p.sustained);
    }

    public static SoulActivityPacket decode(FriendlyByteBuf b) {
        // The three byte fields are read unsigned, so a negative int written by encode comes back
        // as 128–255 and then fails valid().
        return new SoulActivityPacket(b.readUnsignedByte(), b.m_130259_(), b.m_130281_(),
                b.readUnsignedByte(), b.readUnsignedByte());
    }

    public static void handle(SoulActivityPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            if (p.valid()) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SoulSwitchHud.accept(p));
        });
        ctx.setPacketHandled(true);
    }
}
