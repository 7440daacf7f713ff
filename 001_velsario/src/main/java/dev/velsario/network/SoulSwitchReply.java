/*
 * Reports the result of a soul switch for the blade in a slot: the soul number and one of four
 * result codes. It is written and read in the same field order, checked on the game thread, and
 * passed to SoulSwitchHud.accept on the client only.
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

public record SoulSwitchReply(int slot, UUID blade, ResourceLocation dimension, int soul,
                              int result) {
    /**
     * Result codes, 0–3; valid() rejects anything outside this range, so a new code needs a wider
     * bound there.
     */
    public static final int SUCCESS = 0;
    public static final int COOLDOWN = 1;
    public static final int BUSY = 2;
    public static final int DORMANT = 3;

    public boolean valid() {
        // soul must be 1–4 and slot 0–8.
        return slot >= 0 && slot < 9 && soul >= 1 && soul <= 4 && result >= 0 && result <= 3;
    }

    public static void encode(SoulSwitchReply p, FriendlyByteBuf b) {
        b.writeByte(p.slot);
        b.m_130077_(p.blade);
        b.m_130085_(p.dimension);
        // soul and result each fit in one byte, and decode reads them back unsigned.
        b.writeByte(p.soul);
        b.writeByte(p.result);
    }

    public static SoulSwitchReply decode(FriendlyByteBuf b) {
        return new SoulSwitchReply(b.readUnsignedByte(), b.m_130259_(), b.m_130281_(),
                b.readUnsignedByte(), b.readUnsignedByte());
    }

    public static void handle(SoulSwitchReply p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            if (p.valid()) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SoulSwitchHud.accept(p));
        });
        ctx.setPacketHandled(true);
    }
}
