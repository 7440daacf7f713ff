/*
 * Signals the client to open a view, with an empty body: encode writes nothing, and decode makes a
 * fresh instance. handle queues LegacyImprintClient.open on the client thread.
 */
package dev.velsario.network;

import dev.velsario.client.LegacyImprintClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Tells the client to open the legacy imprint view; it carries nothing. */
public record LegacyImprintOpenPacket() {
    public static void encode(LegacyImprintOpenPacket p, FriendlyByteBuf b) {
    }

    public static LegacyImprintOpenPacket decode(FriendlyByteBuf b) {
        return new LegacyImprintOpenPacket();
    }

    public static void handle(LegacyImprintOpenPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // DistExecutor keeps the client class from being loaded on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LegacyImprintClient.open(p)));
        ctx.setPacketHandled(true);
    }
}
