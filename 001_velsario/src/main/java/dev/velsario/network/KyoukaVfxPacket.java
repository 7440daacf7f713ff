/*
 * Carries one water-mirror visual cue from the server to the client. decode rebuilds the record
 * field by field. handle checks valid() and only then queues KyoukaVfxClient.accept on the client
 * thread; a packet that fails is still marked handled and then dropped.
 */
package dev.velsario.network;

import dev.velsario.client.kyouka.KyoukaVfxClient;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * One water-mirror cue. Kinds: 3 a queued water hit, 4 a hit that landed or the armor ending, 5 a
 * replay starting, 6 a defended hit, 7 an afterimage fading (seed carries its yaw as float bits).
 * targetEntityId is -1 when there is none. Field order is the wire order.
 */
public record KyoukaVfxPacket(int kind, double x, double y, double z, int sourceEntityId, int targetEntityId,
                              float scale, int durationTicks, int seed, ResourceLocation dimension,
                              long gameTime, UUID id) {
    /**
     * Bounds every field before the client uses it: kind 3 to 7, finite coordinates within
     * 30,000,000 horizontally and 4096 vertically, scale above 0 and up to 8, duration 1 to 200
     * ticks, and a non-null dimension and id. seed is never checked.
     */
    public boolean valid() {
        return kind >= 3 && kind <= 7 && Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Math.abs(x) <= 30_000_000 && Math.abs(z) <= 30_000_000 && Math.abs(y) <= 4096
                && sourceEntityId >= 0 && targetEntityId >= -1 && Float.isFinite(scale) && scale > 0F
                && scale <= 8F && durationTicks > 0 && durationTicks <= 200 && dimension != null
                && gameTime >= 0L && id != null;
    }

    public static void encode(KyoukaVfxPacket p, FriendlyByteBuf b) {
        // kind goes out as one byte and is read back unsigned, which holds the 3 to 7 range.
        b.writeByte(p.kind);
        b.writeDouble(p.x);
        b.writeDouble(p.y);
        b.writeDouble(p.z);
        b.m_130130_(p.sourceEntityId);
        // Shifted up by one so the -1 meaning no target travels as 0, never negative; decode
        // subtracts one again, so target 12 goes out as 13 and comes back as 12.
        b.m_130130_(p.targetEntityId + 1);
        b.writeFloat(p.scale);
        b.m_130130_(p.durationTicks);
        b.writeInt(p.seed);
        b.m_130085_(p.dimension);
        b.writeLong(p.gameTime);
        b.m_130077_(p.id);
    }

    public static KyoukaVfxPacket decode(FriendlyByteBuf b) {
        return new KyoukaVfxPacket(b.readUnsignedByte(), b.readDouble(), b.readDouble(), b.readDouble(),
                b.m_130242_(), b.m_130242_() - 1, b.readFloat(), b.m_130242_(), b.readInt(), b.m_130281_(),
                b.readLong(), b.m_130259_());
    }

    public static void handle(KyoukaVfxPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        if (p.valid()) ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KyoukaVfxClient.accept(p)));
        ctx.setPacketHandled(true);
    }
}
